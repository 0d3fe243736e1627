/*
 * Stand-in for Google Drive's servers (the Drive v2 REST API that google-api-services-drive
 * v2-rev393-1.25.0 talks to): a small HTTP server on the loopback interface that keeps "My Drive"
 * in a local folder and answers, with results computed from that folder, the requests the app's
 * gdrive package makes: about.get, files.list (q forms below), files.get (also alt=media),
 * files.insert (metadata only, or a resumable upload), files.patch (title), files.copy,
 * files.delete, the PDF / text export of Google documents, and the downloadUrl, webContentLink,
 * alternateLink and thumbnailLink it hands out.
 *
 * Conventions:
 * - Ids: "root" is the folder itself; any other item's id is its path relative to the folder
 *   (e.g. "Photos/a.jpg"), Base64url-encoded without padding. An item keeps its id while the
 *   server runs, also after a rename.
 * - Google documents are files whose name ends in .gdoc, .gsheet, .gslides or .gform and hold
 *   plain text: "Notes.gdoc" is the document "Notes" (application/vnd.google-apps.document),
 *   exported as PDF (the text typeset) or as text/plain.
 * - A folder cannot hold two items of one name, so a new item, copy or rename whose title is
 *   taken gets "name (1).ext", "name (2).ext", ...
 * - Requests under drive/v2/ and upload/drive/v2/ need an "Authorization: Bearer <token>" header
 *   (any token), else 401; webContentLink, alternateLink and thumbnailLink need none.
 * - Lists come in one page (no nextPageToken); copying a folder copies its whole tree.
 */
package com.google.api.services.drive.localserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class DriveServer {

    public static final String ROOT_ID = "root";
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    /** File name endings that mark Google documents, with their MIME types. */
    private static final String[][] GOOGLE_TYPES = {
            {".gdoc", "application/vnd.google-apps.document"},
            {".gsheet", "application/vnd.google-apps.spreadsheet"},
            {".gslides", "application/vnd.google-apps.presentation"},
            {".gform", "application/vnd.google-apps.form"},
    };

    /** Types the JDK's table does not know. */
    private static final String[][] MORE_TYPES = {
            {"apk", "application/vnd.android.package-archive"}, {"mp3", "audio/mpeg"},
            {"ogg", "audio/ogg"}, {"m4a", "audio/mp4"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
            {"mkv", "video/x-matroska"}, {"webp", "image/webp"}, {"json", "application/json"},
            {"csv", "text/csv"}, {"doc", "application/msword"}, {"xls", "application/vnd.ms-excel"},
            {"ppt", "application/vnd.ms-powerpoint"}, {"rar", "application/x-rar-compressed"},
            {"7z", "application/x-7z-compressed"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
    };

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String rootUrl;
    private final JsonFactory json = JacksonFactory.getDefaultInstance();

    /** Ids handed out while running, both ways; paths are relative to root with "/" separators. */
    private final Map<String, String> idToPath = new HashMap<String, String>();
    private final Map<String, String> pathToId = new HashMap<String, String>();
    /** Resumable uploads in progress, by upload_id. */
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();

    private static class Upload {
        String parent;
        String title;
        File part;
        long received;
    }

    /** An error answered in Google's JSON error form. */
    private static class DriveError extends Exception {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private DriveServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        if (!this.root.isDirectory() && !this.root.mkdirs()) {
            throw new IOException("Cannot make folder " + root);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        rootUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "DriveServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port that keeps its files in root (made if missing). */
    public static DriveServer start(File root) throws IOException {
        DriveServer driveServer = new DriveServer(root);
        driveServer.server.start();
        return driveServer;
    }

    /** The URL to give Drive.Builder.setRootUrl, e.g. "http://127.0.0.1:41234/". */
    public String getRootUrl() {
        return rootUrl;
    }

    /** The folder that holds the files. */
    public File getRoot() {
        return root;
    }

    /** Stops the server and drops unfinished uploads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            for (Upload upload : uploads.values()) {
                upload.part.delete();
            }
            uploads.clear();
        }
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && method.equals("POST")) {
                method = override.toUpperCase(Locale.US);
            }
            synchronized (this) {
                if (path.startsWith("/drive/v2/")) {
                    checkAuthorization(exchange);
                    handleApi(exchange, method, segments(path.substring("/drive/v2/".length())), query);
                } else if (path.equals("/upload/drive/v2/files")) {
                    checkAuthorization(exchange);
                    handleUpload(exchange, method, query);
                } else if (method.equals("GET") && path.equals("/uc")) {
                    sendContent(exchange, pathOf(query.get("id")));
                } else if (method.equals("GET") && path.startsWith("/thumbnail/")) {
                    sendThumbnail(exchange, pathOf(decode(path.substring("/thumbnail/".length()))), query.get("sz"));
                } else if (method.equals("GET") && path.startsWith("/file/d/") && path.endsWith("/view")) {
                    String id = path.substring("/file/d/".length(), path.length() - "/view".length());
                    sendPage(exchange, pathOf(decode(id)));
                } else {
                    throw new DriveError(404, "notFound", "Not Found");
                }
            }
        } catch (DriveError e) {
            sendError(exchange, e.code, e.reason, e.getMessage());
        } catch (Exception e) {
            sendError(exchange, 500, "backendError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String method, List<String> parts, Map<String, String> query)
            throws IOException, DriveError {
        String fields = query.get("fields");
        if (parts.size() == 1 && parts.get(0).equals("about") && method.equals("GET")) {
            About about = new About();
            about.setKind("drive#about");
            about.setRootFolderId(ROOT_ID);
            sendJson(exchange, 200, about);
        } else if (parts.size() == 1 && parts.get(0).equals("files") && method.equals("GET")) {
            sendJson(exchange, 200, list(query.get("q")));
        } else if (parts.size() == 1 && parts.get(0).equals("files") && method.equals("POST")) {
            com.google.api.services.drive.model.File body = readMetadata(exchange);
            String parent = parentOf(body, "");
            boolean folder = FOLDER_MIME.equals(body.getMimeType());
            File made = uniqueFile(fileOf(parent), fileName(body.getTitle(), "Untitled", body.getMimeType()), folder);
            if (folder ? !made.mkdir() : !made.createNewFile()) {
                throw new DriveError(500, "backendError", "Cannot make " + made.getName());
            }
            sendJson(exchange, 200, only(fields, item(relative(made))));
        } else if (parts.size() == 2 && parts.get(0).equals("files")) {
            String path = pathOf(parts.get(1));
            if (method.equals("GET")) {
                if ("media".equals(query.get("alt"))) {
                    sendContent(exchange, path);
                } else {
                    sendJson(exchange, 200, only(fields, item(path)));
                }
            } else if (method.equals("PATCH")) {
                com.google.api.services.drive.model.File body = readMetadata(exchange);
                if (body.getTitle() != null) {
                    path = rename(path, body.getTitle());
                }
                sendJson(exchange, 200, only(fields, item(path)));
            } else if (method.equals("DELETE")) {
                delete(path);
                exchange.sendResponseHeaders(204, -1);
            } else {
                throw new DriveError(405, "methodNotAllowed", method + " is not allowed here");
            }
        } else if (parts.size() == 3 && parts.get(0).equals("files") && parts.get(2).equals("copy")
                && method.equals("POST")) {
            String path = pathOf(parts.get(1));
            com.google.api.services.drive.model.File body = readMetadata(exchange);
            File source = fileOf(path);
            String parent = parentOf(body, parentPath(path));
            if (source.isDirectory() && (parent.equals(path) || parent.startsWith(path + "/"))) {
                throw new DriveError(400, "invalid", "A folder cannot be copied into itself");
            }
            String title = body.getTitle() != null ? body.getTitle() : "Copy of " + titleOf(path);
            File copy = uniqueFile(fileOf(parent), fileName(title, "Untitled", mimeOf(path)), source.isDirectory());
            copyTree(source, copy);
            sendJson(exchange, 200, only(fields, item(relative(copy))));
        } else if (parts.size() == 3 && parts.get(0).equals("files") && parts.get(2).equals("export")
                && method.equals("GET")) {
            sendExport(exchange, pathOf(parts.get(1)), query.get("mimeType"));
        } else {
            throw new DriveError(404, "notFound", "Not Found");
        }
    }

    /** files.insert with media, uploadType=resumable: the start, then the PUTs of the bytes. */
    private void handleUpload(HttpExchange exchange, String method, Map<String, String> query)
            throws IOException, DriveError {
        if (!"resumable".equals(query.get("uploadType"))) {
            throw new DriveError(400, "invalid", "Only uploadType=resumable is served");
        }
        String uploadId = query.get("upload_id");
        if (method.equals("POST") && uploadId == null) {
            com.google.api.services.drive.model.File body = readMetadata(exchange);
            Upload upload = new Upload();
            upload.parent = parentOf(body, "");
            upload.title = fileName(body.getTitle(), "Untitled", body.getMimeType());
            upload.part = File.createTempFile("drive-upload", ".part");
            uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, upload);
            exchange.getResponseHeaders().set("Location",
                    rootUrl + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null || !method.equals("PUT")) {
            throw new DriveError(404, "notFound", "No such upload");
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher matcher = CONTENT_RANGE.matcher(range == null ? "" : range.trim());
        if (!matcher.matches()) {
            throw new DriveError(400, "badContent", "Bad Content-Range: " + range);
        }
        long total = matcher.group(3).equals("*") ? -1 : Long.parseLong(matcher.group(3));
        if (matcher.group(1) != null && Long.parseLong(matcher.group(1)) == upload.received) {
            try (InputStream in = requestBody(exchange);
                 OutputStream out = new FileOutputStream(upload.part, true)) {
                upload.received += copy(in, out);
            }
        }
        if (total >= 0 && upload.received >= total) {
            uploads.remove(uploadId);
            File target = uniqueFile(fileOf(pathOf(idOf(upload.parent))), upload.title, false);
            Files.move(upload.part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            sendJson(exchange, 200, item(relative(target)));
        } else {
            if (upload.received > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received - 1));
            }
            exchange.sendResponseHeaders(308, -1);
        }
    }

    private void checkAuthorization(HttpExchange exchange) throws DriveError {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || authorization.substring("Bearer ".length()).trim().isEmpty()) {
            throw new DriveError(401, "required", "Login Required");
        }
    }

    // ---- files.list ----

    /** Items matching q, a conjunction of the terms Query understands; all items if q is null. */
    private FileList list(String q) throws DriveError {
        Query query = new Query(q);
        List<String> candidates = new ArrayList<String>();
        if (query.parent != null) {
            String parent = pathOf(query.parent);
            if (fileOf(parent).isDirectory()) {
                for (String name : names(fileOf(parent))) {
                    candidates.add(child(parent, name));
                }
            }
        } else {
            collect("", candidates);
        }
        List<com.google.api.services.drive.model.File> items =
                new ArrayList<com.google.api.services.drive.model.File>();
        for (String path : candidates) {
            if (query.matches(titleOf(path), mimeOf(path))) {
                items.add(item(path));
            }
        }
        FileList list = new FileList();
        list.setKind("drive#fileList");
        list.setItems(items);
        return list;
    }

    private void collect(String folder, List<String> paths) {
        for (String name : names(fileOf(folder))) {
            String path = child(folder, name);
            paths.add(path);
            if (fileOf(path).isDirectory()) {
                collect(path, paths);
            }
        }
    }

    /**
     * A parsed q: terms joined by "and", each one of  'ID' in parents,  trashed = false|true,
     * title|mimeType =|!=|contains 'TEXT'  (strings in ' or ", with \ escapes).
     */
    private static class Query {
        String parent;
        boolean trashed;
        final List<String[]> tests = new ArrayList<String[]>();

        Query(String q) throws DriveError {
            if (q == null || q.trim().isEmpty()) {
                return;
            }
            List<Object> tokens = tokenize(q);
            int i = 0;
            while (true) {
                if (i + 2 >= tokens.size()) {
                    throw invalid(q);
                }
                Object first = tokens.get(i);
                Object second = tokens.get(i + 1);
                Object third = tokens.get(i + 2);
                if (first instanceof StringBuilder && word(second, "in") && word(third, "parents")) {
                    parent = first.toString();
                } else if (word(first, "trashed") && (word(second, "=") || word(second, "!="))
                        && (word(third, "true") || word(third, "false"))) {
                    trashed = word(second, "=") == word(third, "true");
                } else if ((word(first, "title") || word(first, "mimeType"))
                        && (word(second, "=") || word(second, "!=") || word(second, "contains"))
                        && third instanceof StringBuilder) {
                    tests.add(new String[] {(String) first, (String) second, third.toString()});
                } else {
                    throw invalid(q);
                }
                i += 3;
                if (i == tokens.size()) {
                    return;
                }
                if (!word(tokens.get(i), "and")) {
                    throw invalid(q);
                }
                i++;
            }
        }

        boolean matches(String title, String mimeType) {
            if (trashed) {
                return false; // nothing is ever in the trash here
            }
            for (String[] test : tests) {
                String value = test[0].equals("title") ? title : mimeType;
                boolean result;
                if (test[1].equals("contains")) {
                    result = value.toLowerCase(Locale.ROOT).contains(test[2].toLowerCase(Locale.ROOT));
                } else {
                    result = value.equals(test[2]) == test[1].equals("=");
                }
                if (!result) {
                    return false;
                }
            }
            return true;
        }

        private static boolean word(Object token, String word) {
            return token instanceof String && ((String) token).equalsIgnoreCase(word);
        }

        private static DriveError invalid(String q) {
            return new DriveError(400, "invalid", "Invalid query: " + q);
        }

        /** Words and operators as String, quoted strings as StringBuilder. */
        private static List<Object> tokenize(String q) throws DriveError {
            List<Object> tokens = new ArrayList<Object>();
            int i = 0;
            while (i < q.length()) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'' || c == '"') {
                    StringBuilder text = new StringBuilder();
                    i++;
                    while (i < q.length() && q.charAt(i) != c) {
                        if (q.charAt(i) == '\\' && i + 1 < q.length()) {
                            i++;
                        }
                        text.append(q.charAt(i++));
                    }
                    if (i == q.length()) {
                        throw invalid(q);
                    }
                    i++;
                    tokens.add(text);
                } else if (c == '=') {
                    tokens.add("=");
                    i++;
                } else if (c == '!' && q.startsWith("!=", i)) {
                    tokens.add("!=");
                    i += 2;
                } else if (Character.isLetterOrDigit(c)) {
                    int start = i;
                    while (i < q.length() && Character.isLetterOrDigit(q.charAt(i))) {
                        i++;
                    }
                    tokens.add(q.substring(start, i));
                } else {
                    throw invalid(q);
                }
            }
            return tokens;
        }
    }

    // ---- items ----

    /** The Drive v2 File resource of the item at path. */
    private com.google.api.services.drive.model.File item(String path) {
        File file = fileOf(path);
        String id = idOf(path);
        String mimeType = mimeOf(path);
        com.google.api.services.drive.model.File item = new com.google.api.services.drive.model.File();
        item.setKind("drive#file");
        item.setId(id);
        item.setTitle(path.isEmpty() ? "My Drive" : titleOf(path));
        item.setMimeType(mimeType);
        item.setModifiedDate(new DateTime(false, file.lastModified(), 0));
        item.setEditable(file.canWrite());
        List<ParentReference> parents = new ArrayList<ParentReference>();
        if (!path.isEmpty()) {
            String parent = parentPath(path);
            parents.add(new ParentReference().setKind("drive#parentReference").setId(idOf(parent))
                    .setIsRoot(parent.isEmpty()));
        }
        item.setParents(parents);
        item.setAlternateLink(rootUrl + "file/d/" + id + "/view");
        if (mimeType.startsWith("application/vnd.google-apps.")) {
            if (!mimeType.equals(FOLDER_MIME)) {
                Map<String, String> exportLinks = new LinkedHashMap<String, String>();
                for (String type : new String[] {"application/pdf", "text/plain"}) {
                    exportLinks.put(type, rootUrl + "drive/v2/files/" + id + "/export?mimeType=" + type);
                }
                item.setExportLinks(exportLinks);
            }
        } else {
            item.setFileSize(file.length());
            item.setDownloadUrl(rootUrl + "drive/v2/files/" + id + "?alt=media");
            item.setWebContentLink(rootUrl + "uc?id=" + id + "&export=download");
            int dot = file.getName().lastIndexOf('.');
            if (dot > 0) {
                item.setFileExtension(file.getName().substring(dot + 1));
                if (ImageIO.getImageReadersBySuffix(item.getFileExtension().toLowerCase(Locale.ROOT)).hasNext()) {
                    item.setThumbnailLink(rootUrl + "thumbnail/" + id + "?sz=s220");
                }
            }
        }
        return item;
    }

    /** item itself, or, when fields names some top-level fields ("title,fileSize"), just those. */
    private static com.google.api.services.drive.model.File only(String fields,
            com.google.api.services.drive.model.File item) {
        if (fields == null || fields.contains("(") || fields.contains("/")) {
            return item;
        }
        com.google.api.services.drive.model.File part = new com.google.api.services.drive.model.File();
        for (String field : fields.split(",")) {
            Object value = item.get(field.trim());
            if (value != null) {
                part.set(field.trim(), value);
            }
        }
        return part;
    }

    private String titleOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] google = fileOf(path).isDirectory() ? null : googleType(name);
        return google == null ? name : name.substring(0, name.length() - google[0].length());
    }

    private String mimeOf(String path) {
        File file = fileOf(path);
        if (file.isDirectory()) {
            return FOLDER_MIME;
        }
        String[] google = googleType(file.getName());
        if (google != null) {
            return google[1];
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type != null) {
            return type;
        }
        int dot = file.getName().lastIndexOf('.');
        String extension = dot < 0 ? "" : file.getName().substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String[] more : MORE_TYPES) {
            if (more[0].equals(extension)) {
                return more[1];
            }
        }
        return "application/octet-stream";
    }

    private static String[] googleType(String name) {
        for (String[] google : GOOGLE_TYPES) {
            if (name.length() > google[0].length() && name.endsWith(google[0])) {
                return google;
            }
        }
        return null;
    }

    /** The file name for a title: "/" and other unusable characters become "_". */
    private static String fileName(String title, String fallback, String mimeType) {
        String name = title == null || title.trim().isEmpty() ? fallback : title.replaceAll("[/\\\\\u0000]", "_");
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        for (String[] google : GOOGLE_TYPES) {
            if (google[1].equals(mimeType)) {
                return name + google[0];
            }
        }
        return name;
    }

    // ---- changes ----

    /** Gives the item a new title in its folder; returns its new path (its id stays). */
    private String rename(String path, String title) throws DriveError, IOException {
        if (path.isEmpty()) {
            throw new DriveError(403, "insufficientPermissions", "The root folder cannot be renamed");
        }
        File file = fileOf(path);
        String name = fileName(title, "Untitled", mimeOf(path));
        if (name.equals(file.getName())) {
            return path;
        }
        File target = uniqueFile(file.getParentFile(), name, file.isDirectory());
        Files.move(file.toPath(), target.toPath());
        String newPath = relative(target);
        // The item and everything under it keep their ids.
        Map<String, String> moved = new HashMap<String, String>();
        for (Iterator<Map.Entry<String, String>> it = pathToId.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals(path) || entry.getKey().startsWith(path + "/")) {
                moved.put(newPath + entry.getKey().substring(path.length()), entry.getValue());
                it.remove();
            }
        }
        for (Map.Entry<String, String> entry : moved.entrySet()) {
            pathToId.put(entry.getKey(), entry.getValue());
            idToPath.put(entry.getValue(), entry.getKey());
        }
        return newPath;
    }

    private void delete(String path) throws DriveError, IOException {
        if (path.isEmpty()) {
            throw new DriveError(403, "insufficientPermissions", "The root folder cannot be deleted");
        }
        deleteTree(fileOf(path));
        for (Iterator<Map.Entry<String, String>> it = pathToId.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals(path) || entry.getKey().startsWith(path + "/")) {
                idToPath.remove(entry.getValue());
                it.remove();
            }
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null && !Files.isSymbolicLink(file.toPath())) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.delete(file.toPath());
    }

    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.mkdir()) {
                throw new IOException("Cannot make " + target);
            }
            for (String name : names(source)) {
                copyTree(new File(source, name), new File(target, name));
            }
        } else {
            Files.copy(source.toPath(), target.toPath());
        }
    }

    /** dir/name, or "base (n).ext" when that is taken (for folders the whole name is the base). */
    private static File uniqueFile(File dir, String name, boolean folder) {
        File file = new File(dir, name);
        int dot = folder ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + extension);
        }
        return file;
    }

    // ---- contents ----

    private void sendContent(HttpExchange exchange, String path) throws IOException, DriveError {
        String mimeType = mimeOf(path);
        if (mimeType.startsWith("application/vnd.google-apps.")) {
            throw new DriveError(403, "fileNotDownloadable", "Only files with binary content can be downloaded");
        }
        File file = fileOf(path);
        exchange.getResponseHeaders().set("Content-Type", mimeType);
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void sendExport(HttpExchange exchange, String path, String mimeType) throws IOException, DriveError {
        if (googleType(fileOf(path).getName()) == null) {
            throw new DriveError(403, "fileNotExportable", "Only Google documents can be exported");
        }
        String text = new String(Files.readAllBytes(fileOf(path).toPath()), StandardCharsets.UTF_8);
        byte[] bytes;
        if ("application/pdf".equals(mimeType)) {
            bytes = pdf(text);
        } else if ("text/plain".equals(mimeType)) {
            bytes = text.getBytes(StandardCharsets.UTF_8);
            mimeType = "text/plain; charset=UTF-8";
        } else {
            throw new DriveError(400, "badRequest", "Cannot export as " + mimeType);
        }
        send(exchange, 200, mimeType, bytes);
    }

    private void sendThumbnail(HttpExchange exchange, String path, String size) throws IOException, DriveError {
        BufferedImage image = fileOf(path).isFile() ? ImageIO.read(fileOf(path)) : null;
        if (image == null) {
            throw new DriveError(404, "notFound", "No thumbnail");
        }
        int max = 220;
        if (size != null && size.matches("s\\d+")) {
            max = Math.max(1, Integer.parseInt(size.substring(1)));
        }
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private void sendPage(HttpExchange exchange, String path) throws IOException {
        com.google.api.services.drive.model.File item = item(path);
        String title = item.getTitle().replace("&", "&amp;").replace("<", "&lt;");
        String link = item.getWebContentLink() != null
                ? "<p><a href=\"" + item.getWebContentLink() + "\">Download</a></p>" : "";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + item.getMimeType() + "</p>" + link
                + "</body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A PDF of text set in 10 pt Courier, 80 characters a line, 60 lines a page. */
    static byte[] pdf(String text) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ").split("\n", -1)) {
            do {
                lines.add(line.substring(0, Math.min(80, line.length())));
                line = line.substring(Math.min(80, line.length()));
            } while (!line.isEmpty());
        }
        int pages = Math.max(1, (lines.size() + 59) / 60);
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder stream = new StringBuilder("BT /F1 10 Tf 12 TL 56 780 Td\n");
            for (String line : lines.subList(60 * p, Math.min(lines.size(), 60 * p + 60))) {
                stream.append('(');
                for (char c : line.toCharArray()) {
                    if (c == '(' || c == ')' || c == '\\') {
                        stream.append('\\');
                    }
                    stream.append(c < 32 || c > 255 ? '?' : c);
                }
                stream.append(") Tj T*\n");
            }
            stream.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    // ---- ids and paths ----

    /** The id of the item at path (relative to root, "" for root). */
    private String idOf(String path) {
        if (path.isEmpty()) {
            return ROOT_ID;
        }
        String id = pathToId.get(path);
        if (id != null) {
            return id;
        }
        String base = Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
        id = base;
        for (int n = 1; idToPath.containsKey(id) && fileOf(idToPath.get(id)).exists(); n++) {
            id = base + "~" + n;
        }
        String stale = idToPath.put(id, path);
        if (stale != null) {
            pathToId.remove(stale);
        }
        pathToId.put(path, id);
        return id;
    }

    /** The path of the existing item with that id; 404 if there is none. */
    private String pathOf(String id) throws DriveError {
        if (ROOT_ID.equals(id)) {
            return "";
        }
        if (id != null) {
            String path = idToPath.get(id);
            if (path == null) {
                // An id handed out by an earlier run: the path it encodes.
                try {
                    String decoded = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
                    if (safe(decoded) && !pathToId.containsKey(decoded) && fileOf(decoded).exists()) {
                        idToPath.put(id, decoded);
                        pathToId.put(decoded, id);
                        path = decoded;
                    }
                } catch (IllegalArgumentException e) {
                    path = null;
                }
            }
            if (path != null && fileOf(path).exists()) {
                return path;
            }
        }
        throw new DriveError(404, "notFound", "File not found: " + id);
    }

    /** The folder path of the first parent named in body, or fallback if it names none. */
    private String parentOf(com.google.api.services.drive.model.File body, String fallback) throws DriveError {
        if (body.getParents() == null || body.getParents().isEmpty()) {
            return fallback;
        }
        String parent = pathOf(body.getParents().get(0).getId());
        if (!fileOf(parent).isDirectory()) {
            throw new DriveError(400, "invalid", "The parent is not a folder");
        }
        return parent;
    }

    private static boolean safe(String path) {
        if (path.isEmpty() || path.contains("\\") || path.indexOf('\u0000') >= 0) {
            return false;
        }
        for (String part : path.split("/", -1)) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    private File fileOf(String path) {
        return path.isEmpty() ? root : new File(root, path);
    }

    private String relative(File file) {
        return root.toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String parentPath(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    private static String child(String folder, String name) {
        return folder.isEmpty() ? name : folder + "/" + name;
    }

    /** The names in a folder, folders first, then by name. */
    private static List<String> names(final File folder) {
        String[] names = folder.list();
        if (names == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                boolean aFolder = new File(folder, a).isDirectory();
                boolean bFolder = new File(folder, b).isDirectory();
                if (aFolder != bFolder) {
                    return aFolder ? -1 : 1;
                }
                return a.compareToIgnoreCase(b);
            }
        });
        return list;
    }

    // ---- HTTP helpers ----

    private static List<String> segments(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            parts.add(decode(part));
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                } else if (!pair.isEmpty()) {
                    query.put(decode(pair), "");
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The request body, unzipped if the client sent it gzip-encoded (it does for JSON bodies). */
    private static InputStream requestBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in;
    }

    private com.google.api.services.drive.model.File readMetadata(HttpExchange exchange)
            throws IOException, DriveError {
        byte[] body;
        try (InputStream in = requestBody(exchange)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            body = out.toByteArray();
        }
        if (body.length == 0) {
            return new com.google.api.services.drive.model.File();
        }
        try {
            return json.createJsonParser(new String(body, StandardCharsets.UTF_8))
                    .parseAndClose(com.google.api.services.drive.model.File.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new DriveError(400, "parseError", "Parse Error");
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    private void sendJson(HttpExchange exchange, int code, GenericJson body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.toByteArray(body));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendError(HttpExchange exchange, int code, String reason, String message) {
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("errors", Collections.singletonList(detail));
        error.put("code", code);
        error.put("message", message);
        GenericJson body = new GenericJson();
        body.put("error", error);
        try {
            if (code == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
            }
            sendJson(exchange, code, body);
        } catch (IOException | RuntimeException e) {
            // The headers went out already or the client has gone: nothing more to say.
        }
    }
}
