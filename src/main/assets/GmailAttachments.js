(function () {
    var links = document.querySelectorAll('a[download_url]');
    for (var i = 0; i < links.length; i++) {
        var parts = links[i].getAttribute('download_url').split(':');
        if (parts.length > 2) {
            links[i].setAttribute('href', parts.slice(2).join(':'));
            links[i].removeAttribute('download');
        }
    }
})();
