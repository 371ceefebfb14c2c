package viva.reader.contenthandler;

/**
 * Search hits have the shape of a magazine list: <maglist magcount="hits"><item .../></maglist>;
 * article hits carry articleid and articlename, XK magazines isCoolMag="1".
 */
public class SearchContentHandler extends ZineListContentHandler {
}
