// The file list of the shared disk (index.html; the phone pages add load_mobile.js).
// The folder shown is kept in the location hash ("#/Photos"), so Back goes up again.
// Lists, opens folders, downloads, uploads, makes folders, renames and deletes through Disk
// (common.js).

var currentDir = "/";

function say(text) {
    $("#status").text(text || "");
}

function pathHtml(dir) {
    var html = '<a href="#/">Disk</a>';
    var sub = "";
    dir.split("/").forEach(function (part) {
        if (part.length > 0) {
            sub += "/" + part;
            html += ' / <a href="#' + escapeHtml(encodePath(sub)) + '">' + escapeHtml(part) + "</a>";
        }
    });
    return html;
}

function rowHtml(entry) {
    var href = escapeHtml(entry.dir ? "#" + encodePath(entry.path) : Disk.downloadUrl(entry.path));
    var download = entry.dir ? "" :
        '<a class="download" href="' + href + '"><img src="/download.png" alt="">Download</a> ';
    return '<tr data-path="' + escapeHtml(entry.path) + '">' +
        '<td><img class="icon" src="' + escapeHtml(iconUrl(entry)) + '" alt=""></td>' +
        '<td class="name"><a class="' + (entry.dir ? "dir" : "file") + '" href="' + href + '">' +
        escapeHtml(baseName(entry.path)) + "</a></td>" +
        '<td class="actions">' + download + '<span class="edit">' +
        '<button class="rename"><img src="/rename.png" alt="">Rename</button> ' +
        '<button class="delete"><img src="/delete.png" alt="">Delete</button></span></td></tr>';
}

function showFolder(dir) {
    currentDir = dir;
    $("#path").html(pathHtml(dir));
    Disk.list(dir).then(function (entries) {
        $("#files tbody").html(entries.map(rowHtml).join(""));
        $("#empty").prop("hidden", entries.length > 0);
    }, function () {
        $("#files tbody").empty();
        say("Could not read this folder.");
    });
}

function reload(message) {
    say(message);
    showFolder(currentDir);
}

// Answers of /newFolder and /renameFile carry a code; 0 is done.
function afterNameChange(done) {
    return function (reply) {
        reload(reply.code === 0 ? done : NAME_ERRORS[reply.code] || "The phone could not do it.");
    };
}

function failed() {
    reload("The phone did not answer.");
}

function uploadFiles(files) {
    var i = 0;
    function next() {
        if (i >= files.length) {
            reload(files.length + " file(s) uploaded.");
            return;
        }
        var file = files[i++];
        say("Uploading " + file.name + " (" + i + " of " + files.length + ") ...");
        Disk.upload(currentDir, file).then(next, function () {
            reload("Could not upload " + file.name + ".");
        });
    }
    next();
}

function showFolderFromHash() {
    var dir = decodeURIComponent(location.hash.substring(1));
    say("");
    showFolder(dir.length > 0 ? dir : "/");
}

$(function () {
    Disk.title().then(function (info) {
        if (info.title) {
            $("#title").text(info.title);
            document.title = info.title;
        }
        // Guests may only look and download.
        $("body").toggleClass("guest", info.permission === "GUEST");
    });

    $("#newFolder").on("click", function () {
        var name = $.trim(prompt("Name of the new folder:") || "");
        if (name) {
            Disk.newFolder(currentDir, name).then(afterNameChange("Folder made."), failed);
        }
    });

    $("#upload").on("change", function () {
        var files = $.makeArray(this.files);
        $(this).val("");
        if (files.length) {
            uploadFiles(files);
        }
    });

    $("#files").on("click", "button.rename", function () {
        var name = baseName($(this).closest("tr").attr("data-path"));
        var newName = $.trim(prompt("New name:", name) || "");
        if (newName && newName !== name) {
            Disk.rename(currentDir, name, newName).then(afterNameChange("Renamed."), failed);
        }
    });

    $("#files").on("click", "button.delete", function () {
        var name = baseName($(this).closest("tr").attr("data-path"));
        if (confirm("Delete " + name + "?")) {
            Disk.remove(currentDir, [name]).then(function (reply) {
                reload(reply.result > 0 ? "Deleted." : "Could not delete " + name + ".");
            }, failed);
        }
    });

    $(window).on("hashchange", showFolderFromHash);
    showFolderFromHash();
});
