// Page actions of a magazine: each hands its call on to the player's "Android" bridge,
// and the functions the player calls on a page (a magazine's own script may replace them).
function setViewMode(mode) { document.body.className = mode == '1' ? 'night' : ''; }
function viewToFront() {}
function viewToBack() { var v = document.getElementsByTagName('video'); for (var i = 0; i < v.length; i++) v[i].pause(); }
function switchVideo() {}
function forwardPage(pageId) { Android.actionForwardPage(pageId); }
function popPictures(fileName) { Android.actionPopPictures(fileName); }
function callPhone(number) { Android.call(number); }
