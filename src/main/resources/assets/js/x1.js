// Functions the player calls on an old (X1) magazine page, and its actions through the "Android" bridge.
function setViewMode(mode) { document.body.className = mode == '1' ? 'night' : ''; }
function viewToFront() {}
function viewToBack() { var v = document.getElementsByTagName('video'); for (var i = 0; i < v.length; i++) v[i].pause(); }
function switchVideo() {}
function forwardPage(pageId) { Android.actionForwardPage(pageId); }
function popPictures(fileName) { Android.actionPopPictures(fileName); }
function callPhone(number) { Android.call(number); }
// The player opens a page at night with "?setViewMode#1" (catalog) or "...&setViewMode#1" (article).
window.addEventListener('load', function () { if (location.hash.indexOf('setViewMode#1') >= 0 || (location.search == '?setViewMode' && location.hash == '#1')) setViewMode('1'); });
