// Loaded after load.js by the phone pages (index_mobile.html, index_ios.html). On the iOS page
// (<body class="ios">) a file opens in a new tab, since Safari shows a download in place of the
// list and the list would be lost.
$(function () {
    $("#files").on("click", "a.file, a.download", function () {
        if ($("body").hasClass("ios")) {
            $(this).attr("target", "_blank");
        }
    });
});
