// Helpers shared by the pages: paths, escaping and the folder list format of /LoadFileList.

// "/a b/c" -> "/a%20b/c": every segment is encoded, the slashes are kept.
function encodePath(path) {
    return path.split("/").map(encodeURIComponent).join("/");
}

function escapeHtml(text) {
    return $("<div>").text(text).html();
}

function baseName(path) {
    return path.substring(path.lastIndexOf("/") + 1);
}

// The server answers ',[{path:"/a",type:"dir"}],[{path:"/b.txt",type:"file"}]'.
// Returns [{path: "/a", dir: true}, {path: "/b.txt", dir: false}] without evaluating the text.
function parseFileList(text) {
    var entries = [];
    var re = /\[\{path:"([\s\S]*?)",type:"(dir|file)"\}\]/g;
    var m;
    while ((m = re.exec(text)) !== null) {
        entries.push({path: m[1], dir: m[2] === "dir"});
    }
    return entries;
}
