// Shared by every guide page. The app watches these jsbridge:// navigations and calls onGetVer.
function onGetVer(flag) {
    var button = document.getElementById('action');
    if (flag == '1') {
        button.textContent = button.getAttribute('data-update');
    }
}

window.onload = function () {
    document.getElementById('action').onclick = function () {
        window.location.href = 'jsbridge://installCMLocker';
    };
    window.location.href = 'jsbridge://getVer';
};
