// Functions the player calls on an old (X1) magazine page, and its actions through the "Android" bridge.
function setViewMode(mode) { document.body.className = mode == '1' ? 'night' : ''; }
function viewToFront() { document.body.style.visibility = 'visible'; }
function viewToBack() { document.body.style.visibility = 'hidden'; }
function forwardPage(pageId) { Android.actionForwardPage(pageId); }
function popPictures(fileName) { Android.actionPopPictures(fileName); }
function callPhone(number) { Android.call(number); }
