// Lists a folder of the shared disk and offers its files for download.
// Routes: /loadTitle (JSON), /LoadFileList/<folder>, /loadImage/<file or "folder">,
// /downloadFile/<file>. Paths are relative to the disk root and start with "/".

var currentPath = "/";

function showPath(path) {
    var html = '<a href="#/">Disk</a>';
    var parts = path.split("/").filter(function (p) { return p.length > 0; });
    var sub = "";
    parts.forEach(function (p) {
        sub += "/" + p;
        html += ' / <a href="#' + escapeHtml(encodePath(sub)) + '">' + escapeHtml(p) + "</a>";
    });
    $("#path").html(html);
}

function showFolder(path) {
    currentPath = path;
    showPath(path);
    $.get("/LoadFileList" + encodePath(path), function (text) {
        var entries = parseFileList(text);
        entries.sort(function (a, b) {
            if (a.dir !== b.dir) return a.dir ? -1 : 1;
            return baseName(a.path).localeCompare(baseName(b.path));
        });
        var rows = entries.map(function (e) {
            var name = escapeHtml(baseName(e.path));
            var url = escapeHtml(encodePath(e.path));
            var icon = e.dir ? "/loadImage/folder" : "/loadImage" + url;
            var link = e.dir ? '<a href="#' + url + '">' + name + "</a>" : name;
            var action = e.dir ? "" :
                '<a class="download" href="/downloadFile' + url + '" download>Download</a>';
            return '<tr><td><img class="icon" src="' + icon + '"></td><td>' + link +
                "</td><td>" + action + "</td></tr>";
        });
        $("#files tbody").html(rows.join(""));
        $("#empty").prop("hidden", entries.length > 0);
    }, "text");
}

function showFolderFromHash() {
    var hash = decodeURIComponent(location.hash.substring(1));
    showFolder(hash.length > 0 ? hash : "/");
}

$(function () {
    $.getJSON("/loadTitle", function (info) {
        if (info.title) {
            $("#title").text(info.title);
            document.title = info.title;
        }
    });
    $(window).on("hashchange", showFolderFromHash);
    showFolderFromHash();
});
