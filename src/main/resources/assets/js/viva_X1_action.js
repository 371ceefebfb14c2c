// Page actions of a magazine: each hands its call on to the player's "Android" bridge.
function forwardPage(pageId) { Android.actionForwardPage(pageId); }
function popPictures(fileName) { Android.actionPopPictures(fileName); }
function callPhone(number) { Android.call(number); }
