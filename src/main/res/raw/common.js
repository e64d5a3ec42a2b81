// Helpers shared by every variant of the page: paths, escaping and the phone's routes.
// Paths are relative to the shared disk root and start with "/", e.g. "/Photos/a.jpg".

// "/a b/c" -> "/a%20b/c": every segment is encoded, the slashes are kept. The server decodes
// the whole request path before it routes it, so "+", "#", "%" and "?" in names must be encoded.
function encodePath(path) {
    return path.split("/").map(encodeURIComponent).join("/");
}

function escapeHtml(text) {
    return String(text).replace(/[&<>"']/g, function (c) {
        return {"&": "&amp;", "<": "&lt;", ">": "&gt;", "\"": "&quot;", "'": "&#39;"}[c];
    });
}

function baseName(path) {
    return path.substring(path.lastIndexOf("/") + 1);
}

function joinPath(dir, name) {
    return (dir === "/" ? "" : dir) + "/" + name;
}

// /LoadFileList answers ',[{path:"/a",type:"dir"}],[{path:"/b.txt",type:"file"}]', folders
// first. The names are not escaped by the server, so the text is matched, never evaluated.
function parseFileList(text) {
    var entries = [];
    var re = /\[\{path:"([\s\S]*?)",type:"(dir|file)"\}\]/g;
    var m;
    while ((m = re.exec(text)) !== null) {
        entries.push({path: m[1], dir: m[2] === "dir"});
    }
    return entries;
}

// The phone has its own icon for these extensions (/loadImage/<ext>); for other files
// /loadImage/<path> gives a thumbnail of a picture or video, or a plain file icon.
var ICON_EXTENSIONS = ["txt", "mp3", "pdf", "doc", "ppt", "xls", "zip", "apk"];

function iconUrl(entry) {
    if (entry.dir) {
        return "/loadImage/folder";
    }
    var name = baseName(entry.path);
    var ext = name.indexOf(".") >= 0 ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
    return ICON_EXTENSIONS.indexOf(ext) >= 0 ? "/loadImage/" + ext : "/loadImage" + encodePath(entry.path);
}

// The phone's routes. Each call returns a jQuery promise.
var Disk = {
    // GET /loadTitle -> {"title": phone name, "permission": "ADMIN" or "GUEST", "sharedFolder": ""}
    title: function () {
        return $.get("/loadTitle", null, null, "json");
    },
    // GET /LoadFileList/<folder> -> the list above, parsed to [{path, dir}]
    list: function (dir) {
        return $.get("/LoadFileList" + encodePath(dir), null, null, "text").then(parseFileList);
    },
    // GET /downloadFile/<file> -> the file (or the download_fail / page_no_permission page)
    downloadUrl: function (path) {
        return "/downloadFile" + encodePath(path);
    },
    // GET /newFolder/<folder>/<name> -> {"code": 0 made, 1 failed, 2 exists, 3 bad name, 4 too long, "msg"}
    newFolder: function (dir, name) {
        return $.get("/newFolder" + encodePath(joinPath(dir, name)), null, null, "json");
    },
    // POST /UploadFile/<folder>, multipart with the file as the first part -> {"result": files saved}
    // (404 when nothing was saved). A name already taken gets a new one on the phone.
    upload: function (dir, file) {
        var form = new FormData();
        form.append("file", file, file.name);
        return $.ajax({url: "/UploadFile" + encodePath(dir), type: "POST", data: form,
            processData: false, contentType: false, dataType: "json"});
    },
    // POST /renameFile/<folder>, body "<old name>],[<new name>" (URL-encoded)
    // -> {"code": 0 renamed, 1 failed, 2 exists, 3 bad name, 4 too long}
    rename: function (dir, oldName, newName) {
        return $.post("/renameFile" + encodePath(dir),
            encodeURIComponent(oldName) + "],[" + encodeURIComponent(newName), null, "json");
    },
    // POST /deleteFile/<folder>, body "<name>],[<name>..." (URL-encoded) -> {"result": items deleted}
    remove: function (dir, names) {
        return $.post("/deleteFile" + encodePath(dir), names.map(encodeURIComponent).join("],["), null, "json");
    }
};

// Texts for the codes of /newFolder and /renameFile.
var NAME_ERRORS = {1: "The phone could not do it.", 2: "That name is already taken.",
    3: "Names may not contain \\ / : * ? \" < > |", 4: "That name is too long."};
