// The phone and tablet pages use the same list as load.js; on a small screen the file name
// itself starts the download, so no separate column is needed.
$(function () {
    $("#files thead").remove();
    $(document).on("click", "#files td:nth-child(2)", function () {
        var link = $(this).closest("tr").find("a.download");
        if (link.length) {
            link[0].click();
        }
    });
});
