// Page side of the player: the functions it calls and the flags it puts in the page URL.
function setViewMode(mode) { document.body.className = mode == '1' ? 'night' : ''; }
function viewToFront() {}
function viewToBack() {}
function switchVideo() {}
window.onload = function () {
	var h = location.hash, f = /^#(-?\d)/.exec(h);
	if (location.search == '?setFontSize' && f) document.body.style.fontSize = (100 + 15 * f[1]) + '%';
	if (h.indexOf('setViewMode#1') >= 0 || (location.search == '?setViewMode' && h == '#1')) setViewMode('1');
};
