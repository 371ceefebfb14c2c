// Stand-in server logic: answers the app's interface/*.jsp, xml/*.vxml and log requests from the data set and from what earlier requests changed.
package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers the app's server requests using three XML data files that the constructor reads once:
 * channels, magazines sorted newest date first, and site content. It adds state kept only in
 * memory: users by device and uid, counters, comments, vote tallies, favourites, subscriptions and
 * built issue files. answer passes each request name to one builder method, which returns an XML
 * string; every $HOST in it then becomes the given host, and unknown names give null. Feedback,
 * logs, bindings and shares are only appended to records and printed. answer, file, grant and
 * expireTencentTokens are synchronized, so the shared maps change one request at a time.
 */
class Api {
	static class User {
		String uid, sid;
		final Map<String, Long> brands = new LinkedHashMap<String, Long>();
		final Set<String> favs = new LinkedHashSet<String>(), seen = new HashSet<String>();
	}

	private final File dataDir;
	private final Element site;
	private final Map<String, Element> topics = new LinkedHashMap<String, Element>(), blocks = new HashMap<String, Element>();
	private final Map<String, Element> brands = new LinkedHashMap<String, Element>(), mags = new LinkedHashMap<String, Element>();
	private final Map<String, User> byMid = new HashMap<String, User>(), byUid = new LinkedHashMap<String, User>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();
	private final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	private final Map<String, int[]> votes = new HashMap<String, int[]>();
	private final Map<String, String> grants = new HashMap<String, String>(), tokens = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<String[]>> articles = new HashMap<String, List<String[]>>();
	private final List<String> records;
	private final Random random = new Random();
	private int seq = 100000;

	Api(File dataDir, List<String> records) throws Exception {
		this.dataDir = dataDir;
		this.records = records;
		for (Element t : kids(load("channels.xml"), "topic")) {
			topics.put(t.getAttribute("id"), t);
			for (Element b : kids(t, "block"))
				blocks.put(b.getAttribute("id"), b);
		}
		Element m = load("magazines.xml");
		for (Element b : kids(m, "brand"))
			brands.put(b.getAttribute("id"), b);
		List<Element> issues = kids(m, "magazine");
		Collections.sort(issues, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return b.getAttribute("date").compareTo(a.getAttribute("date"));
			}
		});
		for (Element e : issues)
			mags.put(e.getAttribute("vmagid"), e);
		site = load("site.xml");
		for (Element c : kids(child(site, "comments"), "comment"))
			comments(c.getAttribute("vmagid"), c.getAttribute("articleid")).add(0,
					new String[] { String.valueOf(++seq), c.getAttribute("username"), c.getAttribute("date"), c.getTextContent().trim() });
		for (Element v : kids(child(site, "votes"), "vote")) {
			List<Element> options = kids(v, "option");
			int[] n = new int[options.size() + 1];
			for (int i = 0; i < options.size(); i++) {
				n[i] = Integer.parseInt(options.get(i).getAttribute("count"));
				n[n.length - 1] += n[i];
			}
			votes.put(v.getAttribute("id"), n);
		}
	}

	/** The reply to one request, or null for an unknown name. $HOST in it becomes host. */
	synchronized String answer(String name, Map<String, String> p, String host, String body) {
		String xml = reply(name, p, host, body);
		return xml == null ? null : xml.replace("$HOST", host);
	}

	private String reply(String name, Map<String, String> p, String host, String body) {
		if (name.equals("login4.jsp") || name.equals("login.jsp"))
			return login(p);
		if (name.equals("getAppVersion.jsp"))
			return copy(new StringBuilder(), child(site, "version"), null).toString();
		if (name.equals("ad/getLoadingAd.jsp") || name.equals("ad/getadlist_cool.jsp"))
			return ads(name.endsWith("getLoadingAd.jsp"), p.get("vmagid"));
		if (name.equals("getTopicIncludeCool.jsp") || name.equals("getTopicInfo.jsp") || name.equals("getNode.jsp")
				|| name.equals("getTopic.jsp"))
			return topic(first(p, "topicid", "nodeid", "id"));
		if (name.equals("getTopicMore.jsp"))
			return topicMore(p.get("moduleid"));
		if (name.equals("xml/addContentRecommend.vxml"))
			return count("praise:" + p.get("cid"));
		if (name.equals("andrd_vArticleLevel.jsp"))
			return count("good:" + p.get("vmagid") + "/" + p.get("articleid"));
		if (name.equals("getCoolMagazine.jsp"))
			return count("downloads:" + p.get("vmagid"));
		if (name.equals("andrd_getMaglistV2.jsp"))
			return magList(p);
		if (name.equals("andrd_getView.jsp") || name.equals("andrd_cool_getView.jsp"))
			return view(p, name.contains("cool"));
		if (name.equals("andrd_getMagazine.jsp"))
			return download(p.get("vmagid"));
		if (name.equals("andrd_search.jsp"))
			return search(p);
		if (name.equals("andrd_getTagList.jsp"))
			return copy(new StringBuilder(), child(site, "taglist"), null).toString();
		if (name.equals("getPicList.jsp"))
			return pictures(num(p.get("pageNum"), 1), num(p.get("pageSize"), 20));
		if (name.equals("andrd_getComment.jsp"))
			return comments(p);
		if (name.equals("andrd_vMagcomment.jsp"))
			return comment(p);
		if (name.equals("collect.jsp"))
			return collect(p);
		if (name.equals("subscribe.jsp"))
			return subscribe(p);
		if (name.equals("getSubscribe.jsp"))
			return subscriptions(user(p));
		if (name.equals("subscribeTopic.jsp"))
			return record("subscribe topic " + p.get("topicid") + " type " + p.get("type") + " uid " + uid(p));
		if (name.equals("feedback.jsp") || name.equals("andrd_feedback.jsp"))
			return empty(p.get("content")) ? card(1, "请填写反馈内容")
					: record("feedback uid " + uid(p) + " type " + p.get("type") + " telephone " + p.get("telephone") + ": " + p.get("content"));
		if (name.equals("shareAuth.jsp"))
			return sinaBind(p);
		if (name.equals("share.jsp") || name.equals("ad/sharead.jsp"))
			return empty(p.get("content")) ? card(1, "分享内容不能为空")
					: record("share " + name + " uid " + uid(p) + " magid " + p.get("magid") + " adid " + p.get("adid") + " "
							+ text(p.get("slist")) + ": " + p.get("content"), "分享成功");
		if (name.equals("getTencentAuthorizationURL.jsp"))
			return "<result>" + card(0, "success") + "<url>"
					+ java.util.Base64.getEncoder().encodeToString(utf8(host + "/oauth/tencent?uid=" + uid(p))) + "</url></result>";
		if (name.equals("shareTencentAuth.jsp"))
			return tencentBind(query(text(p.get("auth"))));
		if (name.equals("shareTencent.jsp") || name.equals("ad/sharead_tencent.jsp"))
			return tencentShare(name, p);
		if (name.equals("xml/messageCenter.vxml"))
			return copy(new StringBuilder(), child(site, "messages"), null).toString();
		if (name.equals("xml/getBrandMsg.vxml"))
			return brandMessages(p.get("bid"));
		if (name.equals("xml/getVoteDetail.vxml"))
			return vote(p.get("vid"));
		if (name.equals("xml/submitVoteDetail.vxml"))
			return voteFor(p.get("vid"), p.get("option"));
		if (name.equals("xml/appRecommend.vxml"))
			return copy(new StringBuilder(), child(site, "application"), null).toString();
		if (name.equals("xml/pushAndrdMsgV2.vxml"))
			return pushes(user(p), "1".equals(p.get("subscribeSwitch")));
		if (name.equals("log.jsp"))
			return record("log uid " + uid(p) + " " + p.get("detail"));
		if (name.equals("ping_back.jsp"))
			return record("ping_back " + body.trim());
		if (name.equals("andrd_userrecord.jsp"))
			return record("userrecord uid " + uid(p) + " vmagid " + p.get("vmagid") + " token " + p.get("token") + " " + p.get("detail"));
		return null;
	}

	/** The built file of an issue ("vmag" or "zip"), cached; null when unknown. */
	synchronized byte[] file(String vmagid, String ext) {
		Element m = mags.get(vmagid);
		if (m == null || !ext.equals(type(m) == 1 ? "zip" : "vmag"))
			return null;
		String dir = m.hasAttribute("file") ? m.getAttribute("file") : vmagid;
		byte[] b = files.get(dir);
		if (b == null) {
			File d = new File(dataDir, "magazines/" + dir);
			try {
				b = ext.equals("zip") ? MagazineFiles.zip(d) : MagazineFiles.vmag(d);
				files.put(dir, b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/** Query string for the stand-in Tencent login page: a new openid and openkey pair, remembered. */
	synchronized String grant() {
		String openid = Long.toHexString(random.nextLong() & Long.MAX_VALUE), openkey = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		grants.put(openid, openkey);
		return "code=" + (++seq) + "&openid=" + openid + "&openkey=" + openkey;
	}

	private String login(Map<String, String> p) {
		String mid = p.get("mid");
		if (empty(mid))
			return "<result><message>登录失败：缺少设备号</message></result>";
		User u = byMid.get(mid);
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(++seq);
			u.sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			byMid.put(mid, u);
			byUid.put(u.uid, u);
		}
		StringBuilder sb = new StringBuilder("<result><login").append(attrs("uid", u.uid, "sid", u.sid)).append("/>");
		for (Element b : kids(child(site, "login"), "block"))
			copy(sb, b, null);
		sb.append("<block name=\"menu\" version=\"1\">");
		for (Element t : topics.values())
			if (!"0".equals(t.getAttribute("menu")))
				sb.append("<item").append(attrs("topicid", t.getAttribute("id"), "name", t.getAttribute("name"), "img",
						img(64, 64, "ch" + t.getAttribute("id")), "url", "getTopicIncludeCool.jsp?topicid=" + t.getAttribute("id"), "seq",
						t.getAttribute("seq"), "type", t.getAttribute("type"), "topicType", t.getAttribute("topicType"), "topicVersion",
						t.getAttribute("dataversion"), "description", t.getAttribute("description"))).append("/>");
		sb.append("</block><block name=\"system\" version=\"1\">");
		Element v = child(site, "version");
		if (older(p.get("installversion"), v.getAttribute("ver")))
			sb.append("<item").append(attrs("id", "1", "name", v.getTextContent().trim(), "url", v.getAttribute("url"), "type",
					v.getAttribute("type"))).append("/>");
		sb.append("</block><block name=\"subscribeinfo\" version=\"1\">");
		for (String b : u.brands.keySet())
			sb.append("<item").append(attrs("brandid", b)).append("/>");
		return sb.append("</block></result>").toString();
	}

	private String ads(boolean splash, String vmagid) {
		StringBuilder sb = new StringBuilder("<adlist>");
		for (Element ad : kids(child(site, "adlist"), "adinfo")) {
			String position = child(ad, "position").getTextContent().trim();
			String forIssue = ad.hasAttribute("vmagid") ? ad.getAttribute("vmagid") : null;
			if (splash ? position.equals("10") : empty(vmagid) ? forIssue == null && !position.equals("10") : vmagid.equals(forIssue))
				copy(sb, ad, "vmagid");
		}
		return sb.append("</adlist>").toString();
	}

	private String topic(String id) {
		Element t = topics.get(id);
		if (t == null)
			return "<topic" + attrs("id", id, "name", "", "dataversion", "0", "type", "topic") + ">" + card(1, "no such topic") + "</topic>";
		StringBuilder sb = new StringBuilder("<topic").append(
				attrs("id", id, "name", t.getAttribute("name"), "dataversion", t.getAttribute("dataversion"), "type", "topic")).append(">");
		sb.append(card(0, ""));
		for (Element b : kids(t, "block"))
			block(sb, b, true);
		return sb.append("</topic>").toString();
	}

	private String topicMore(String blockId) {
		Element b = blocks.get(blockId);
		StringBuilder sb = new StringBuilder("<topic").append(
				attrs("id", blockId, "name", b == null ? "" : b.getAttribute("name"), "dataversion", "1", "type", "topicmore")).append(">");
		sb.append(card(b == null ? 1 : 0, b == null ? "no such block" : ""));
		if (b != null)
			block(sb, b, false);
		return sb.append("</topic>").toString();
	}

	private void block(StringBuilder sb, Element b, boolean limited) {
		sb.append("<block").append(attrs("id", b.getAttribute("id"), "name", b.getAttribute("name"), "templet", b.getAttribute("templet"),
				"more", attr(b, "more"), "count", limited ? attr(b, "count") : null)).append(">");
		List<Element> items = kids(b, "item");
		for (Element item : items) {
			String id = item.getAttribute("id");
			copyAttributes(sb.append("<item"), item, null);
			sb.append(attrs("img", item.hasAttribute("img") ? null : img(240, 180, "t" + id), "bigimg",
					item.hasAttribute("bigimg") ? null : img(480, 270, "tb" + id), "mimg",
					item.hasAttribute("mimg") ? null : img(160, 120, "tm" + id))).append("/>");
		}
		for (Element item : items)
			sb.append("<recommend").append(attrs("itemid", item.getAttribute("id"), "count", String.valueOf(countOf("praise:" + item.getAttribute("id")))))
					.append("/>");
		sb.append("</block>");
	}

	private String magList(Map<String, String> p) {
		String brandId = p.get("brandid");
		int start = Math.max(1, num(p.get("pageindex"), 1)), size = Math.max(1, num(p.get("pagesize"), 6));
		List<Element> list = issues(brandId);
		StringBuilder sb = new StringBuilder("<maglist").append(attrs("brandid", brandId, "pageindex", String.valueOf(start), "pagesize",
				String.valueOf(size), "magcount", String.valueOf(list.size()))).append(">");
		for (int i = start - 1; i < list.size() && i < start - 1 + size; i++) {
			if ("subscribe".equals(p.get("source")))
				user(p).seen.add(list.get(i).getAttribute("vmagid"));
			zine(sb, list.get(i), null, null);
		}
		return sb.append("</maglist>").toString();
	}

	private String view(Map<String, String> p, boolean cool) {
		Element m = mags.get(p.get("vmagid"));
		if (m == null)
			return "<result>" + card(1, "杂志不存在") + "</result>";
		String id = m.getAttribute("vmagid");
		counts.put("pv:" + id, countOf("pv:" + id) + 1);
		user(p).seen.add(id);
		Element brand = brands.get(m.getAttribute("brandid"));
		byte[] file = file(id, type(m) == 1 ? "zip" : "vmag");
		String size = size(file), realsize = String.valueOf(file == null ? 0 : file.length);
		StringBuilder sb = new StringBuilder("<view>");
		String x = type(m) == 2 && !cool ? "vx2" : "";
		if (cool)
			sb.append("<magazine").append(attrs("vmagid", id, "simg", cover(id, ""), "bimg", cover(id, "b"), "mimg", cover(id, "m"), "brandname",
					brand.getAttribute("name"), "brandid", brand.getAttribute("id"), "caption", m.getAttribute("caption"), "size", size, "date",
					m.getAttribute("date"), "brandPeriod", brand.getAttribute("period"), "brandperiod", brand.getAttribute("period"),
					"channelname", brand.getAttribute("channel"), "downloads", String.valueOf(num(m.getAttribute("downloads"), 0)
							+ countOf("downloads:" + id)), "realsize", realsize, "nodename", brand.getAttribute("channel")));
		else
			sb.append("<magazine").append(x).append(attrs("vmagid", id, "img", cover(id, ""), "bimg", cover(id, "b"), "mimg", cover(id, "m"),
					"brandname", brand.getAttribute("name"), "brandid", brand.getAttribute("id"), "caption", m.getAttribute("caption"), "size",
					size, "date", m.getAttribute("date"), "brandPeriod", brand.getAttribute("period"), "collect", String.valueOf(collected(id)),
					"level", m.getAttribute("level"), "realsize", realsize, "pv", String.valueOf(num(m.getAttribute("pv"), 0) + countOf("pv:" + id)),
					"articlestars", m.getAttribute("articlestars"), "nodename", brand.getAttribute("channel")));
		sb.append("/><brief").append(x).append(">").append(esc(m.getAttribute("desc"))).append("</brief").append(x).append("><url")
				.append(x).append(">$HOST/mag/").append(id).append(type(m) == 1 ? ".zip" : ".vmag").append("</url").append(x).append(">");
		sb.append("<samesort title=\"同类推荐\">");
		for (Element b : brands.values())
			if (!b.getAttribute("id").equals(brand.getAttribute("id")) && !issues(b.getAttribute("id")).isEmpty())
				related(sb, issues(b.getAttribute("id")).get(0));
		sb.append("</samesort>");
		if (!cool) {
			sb.append("<relative>");
			int shown = 0;
			for (Element e : issues(brand.getAttribute("id")))
				if (e != m && shown++ < 5)
					related(sb, e);
			sb.append("</relative>");
		}
		return sb.append("</view>").toString();
	}

	private String download(String vmagid) {
		Element m = mags.get(vmagid);
		if (m == null)
			return "<result>" + card(1, "杂志不存在") + "</result>";
		Element brand = brands.get(m.getAttribute("brandid"));
		String ext = type(m) == 1 ? "zip" : "vmag";
		byte[] file = file(vmagid, ext);
		return "<result>" + card(0, "success") + "<magazine" + (type(m) == 2 ? "vx2" : "") + attrs("vmagid", vmagid, "url", "$HOST/mag/" + vmagid
				+ "." + ext, "size", size(file), "realsize", String.valueOf(file == null ? 0 : file.length), "brandid", brand.getAttribute("id"),
				"brandname", brand.getAttribute("name"), "caption", m.getAttribute("caption"), "img", cover(vmagid, "")) + "/></result>";
	}

	private String search(Map<String, String> p) {
		String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
		int type = num(p.get("type"), 1), from = Math.max(0, num(p.get("pageindex"), 0)), size = Math.max(1, num(p.get("pagesize"), 25));
		List<Object[]> hits = new ArrayList<Object[]>();
		for (Element m : mags.values()) {
			if (keyword.length() == 0)
				break;
			if (type == 2) {
				for (String[] art : articles(m))
					if ((art[1] + art[2]).toLowerCase().contains(keyword))
						hits.add(new Object[] { m, art });
			} else if ((brands.get(m.getAttribute("brandid")).getAttribute("name") + m.getAttribute("caption") + m.getAttribute("desc"))
					.toLowerCase().contains(keyword))
				hits.add(new Object[] { m, new String[2] });
		}
		StringBuilder sb = new StringBuilder("<maglist").append(attrs("type", String.valueOf(type), "keyword", keyword, "pageindex",
				String.valueOf(from), "pagesize", String.valueOf(size), "magcount", String.valueOf(hits.size()))).append(">");
		for (int i = from; i < hits.size() && i < from + size; i++)
			zine(sb, (Element) hits.get(i)[0], ((String[]) hits.get(i)[1])[0], ((String[]) hits.get(i)[1])[1]);
		return sb.append("</maglist>").toString();
	}

	private String pictures(int page, int size) {
		List<Element> docs = kids(child(site, "docs"), "doc");
		StringBuilder sb = new StringBuilder("<docs").append(attrs("pageNum", String.valueOf(page), "pageSize", String.valueOf(size))).append(">");
		for (int i = Math.max(0, page - 1) * size; i < docs.size() && i < Math.max(1, page) * size; i++)
			copy(sb, docs.get(i), null);
		return sb.append("</docs>").toString();
	}

	private String comments(Map<String, String> p) {
		List<String[]> list = comments(p.get("vmagid"), p.get("articleid"));
		int start = Math.max(1, num(p.get("pageindex"), 1)), size = Math.max(1, num(p.get("pagesize"), 25));
		StringBuilder sb = new StringBuilder("<comments").append(attrs("vmagid", p.get("vmagid"), "articleid", p.get("articleid"), "pageindex",
				String.valueOf(start), "total", String.valueOf(list.size()))).append(">");
		for (int i = start - 1; i < list.size() && i < start - 1 + size; i++)
			sb.append("<item").append(attrs("id", list.get(i)[0], "username", list.get(i)[1], "date", list.get(i)[2])).append(">")
					.append(esc(list.get(i)[3])).append("</item>");
		return sb.append("</comments>").toString();
	}

	private String comment(Map<String, String> p) {
		String content = p.get("content");
		if (empty(content) || !mags.containsKey(p.get("vmagid")))
			return card(1, empty(content) ? "评论内容不能为空" : "杂志不存在");
		String uid = uid(p);
		comments(p.get("vmagid"), p.get("articleid")).add(0, new String[] { String.valueOf(++seq), "读者" + uid,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), content.trim() });
		return card(0, "success");
	}

	private String collect(Map<String, String> p) {
		if (!mags.containsKey(p.get("vmagid")))
			return card(1, "杂志不存在");
		String key = p.get("vmagid") + "/" + (p.get("articleid") == null ? "" : p.get("articleid"));
		if ("1".equals(p.get("type")))
			user(p).favs.remove(key);
		else
			user(p).favs.add(key);
		return card(0, "success");
	}

	private String subscribe(Map<String, String> p) {
		String brandId = p.get("bid");
		if (!brands.containsKey(brandId))
			return card(1, "品牌不存在");
		if ("1".equals(p.get("type")))
			user(p).brands.remove(brandId);
		else if (!user(p).brands.containsKey(brandId)) {
			user(p).brands.put(brandId, System.currentTimeMillis());
			user(p).seen.remove(issues(brandId).get(0).getAttribute("vmagid"));
		}
		return card(0, "success");
	}

	private String subscriptions(User u) {
		StringBuilder sb = new StringBuilder();
		int updated = 0;
		for (Map.Entry<String, Long> e : u.brands.entrySet()) {
			Element brand = brands.get(e.getKey()), last = issues(e.getKey()).get(0);
			String id = last.getAttribute("vmagid");
			boolean fresh = !u.seen.contains(id);
			updated += fresh ? 1 : 0;
			sb.append("<item").append(attrs("id", e.getKey(), "vmagid", id, "brandid", e.getKey(), "brandname", brand.getAttribute("name"),
					"caption", last.getAttribute("caption"), "img", cover(id, ""), "period", brand.getAttribute("period"), "date",
					last.getAttribute("date"), "level", last.getAttribute("level"), "comment", String.valueOf(comments(id, null).size()),
					"desc", brand.getAttribute("desc"), "isupdated", fresh ? "1" : "0", "subscribedate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.getValue())))).append("/>");
		}
		return "<maglist" + attrs("uid", u.uid, "updatecount", String.valueOf(updated)) + ">" + sb + "</maglist>";
	}

	private String sinaBind(Map<String, String> p) {
		Map<String, String> auth = query(text(p.get("auth")));
		// Any non-empty username and password is accepted, unlike a real account service, which
		// would check them. Here nothing verifies the pair, and the bind is only recorded.
		if (empty(auth.get("username")) || empty(auth.get("password")))
			return card(1, "用户名或密码错误");
		record("bind " + p.get("key") + " uid " + uid(p) + " user " + auth.get("username") + " follow " + p.get("follow"));
		return card(0, "同步成功");
	}

	private String tencentBind(Map<String, String> auth) {
		String openid = auth.get("openid"), openkey = auth.get("openkey");
		// Only openid and openkey pairs that grant handed out pass this check, so sign-in never
		// reaches the real Tencent service.
		if (openid == null || openkey == null || !openkey.equals(grants.get(openid)))
			return tencent(1, "授权失败", null, null, null);
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tokens.put(token, openid);
		return tencent(0, "授权成功", token, openid, openkey);
	}

	synchronized void expireTencentTokens() {
		tokens.clear();
	}

	private String tencentShare(String name, Map<String, String> p) {
		Map<String, String> slist = query(text(p.get("slist")));
		String token = slist.get("access_token");
		if (token == null || !tokens.containsKey(token))
			return tencent(38, "授权已过期，请重新授权", null, null, null);
		if (empty(p.get("content")))
			return tencent(1, "分享内容不能为空", token, slist.get("openid"), slist.get("openkey"));
		record("share " + name + " uid " + uid(p) + " magid " + p.get("magid") + " adid " + p.get("adid") + " tencent " + tokens.get(token)
				+ ": " + p.get("content"));
		return tencent(0, "分享成功", token, slist.get("openid"), slist.get("openkey"));
	}

	private String tencent(int code, String message, String token, String openid, String openkey) {
		// The reply advertises a lifetime of 604800 seconds, but a token here stays valid until
		// expireTencentTokens clears all tokens at once. The refresh token is just "r" followed by
		// the token, and nothing in this class accepts it back.
		return "<result>" + card(code, message) + "<tencent" + attrs("access_token", token, "expires_in", token == null ? null : "604800",
				"refresh_token", token == null ? null : "r" + token, "openid", openid, "openkey", openkey) + "/></result>";
	}

	private String brandMessages(String brandId) {
		StringBuilder sb = new StringBuilder("<messages>");
		for (Element item : kids(child(site, "brandmessages"), "item"))
			if (item.getAttribute("bid").equals(brandId))
				copy(sb, item, "bid");
		return sb.append("</messages>").toString();
	}

	private Element voteElement(String vid) {
		for (Element v : kids(child(site, "votes"), "vote"))
			if (v.getAttribute("id").equals(vid))
				return v;
		return null;
	}

	private String vote(String vid) {
		Element v = voteElement(vid);
		if (v == null)
			return "<result type=\"0\" msg=\"投票不存在\"/>";
		return copy(new StringBuilder("<result type=\"1\" msg=\"\">"), v, "count").append("</result>").toString();
	}

	private String voteFor(String vid, String chosen) {
		Element v = voteElement(vid);
		if (v == null)
			return "<result type=\"0\" msg=\"投票不存在\"/>";
		List<Element> options = kids(v, "option");
		int[] n = votes.get(vid);
		List<String> picked = new ArrayList<String>(Arrays.asList((chosen == null ? "" : chosen).split(",")));
		picked.retainAll(ids(options));
		picked = new ArrayList<String>(new LinkedHashSet<String>(picked));
		int max = Math.max(1, num(v.getAttribute("maxselect"), 1));
		boolean ok = !picked.isEmpty() && picked.size() <= max;
		if (ok) {
			for (int i = 0; i < options.size(); i++)
				n[i] += picked.contains(options.get(i).getAttribute("id")) ? 1 : 0;
			n[n.length - 1]++;
		}
		StringBuilder sb = new StringBuilder("<result").append(attrs("type", ok ? "1" : "0", "msg", ok ? "投票成功" : "请选择1到" + max + "项"))
				.append("><vote").append(attrs("id", vid, "count", String.valueOf(n[n.length - 1]))).append(">");
		for (int i = 0; i < options.size(); i++)
			sb.append("<option").append(attrs("id", options.get(i).getAttribute("id"), "count", String.valueOf(n[i]))).append("/>");
		return sb.append("</vote></result>").toString();
	}

	private String pushes(User u, boolean withSubscriptions) {
		int updated = 0;
		for (String b : u.brands.keySet())
			updated += u.seen.contains(issues(b).get(0).getAttribute("vmagid")) ? 0 : 1;
		StringBuilder sb = new StringBuilder("<odp").append(attrs("newmags", String.valueOf(updated))).append(">");
		if (withSubscriptions)
			sb.append("<subscribes").append(attrs("count", String.valueOf(u.brands.size()), "updatecount", String.valueOf(updated), "desc",
					"你订阅的" + u.brands.size() + "本杂志中有" + updated + "本更新")).append("/>");
		return copy(sb, child(site, "pushs"), null).append("</odp>").toString();
	}

	// ---- helpers

	private String record(String line) {
		return record(line, "success");
	}

	private String record(String line, String message) {
		records.add(line);
		System.out.println("[stub server] " + line);
		return card(0, message);
	}

	private String count(String key) {
		counts.put(key, countOf(key) + 1);
		return card(0, "success");
	}

	static String card(int code, String message) {
		return "<card result=\"" + code + "\">" + esc(message) + "</card>";
	}

	private void zine(StringBuilder sb, Element m, String articleId, String articleName) {
		String id = m.getAttribute("vmagid");
		Element brand = brands.get(m.getAttribute("brandid"));
		sb.append("<item").append(attrs("vmagid", id, "img", cover(id, ""), "simg", cover(id, ""), "bimg", cover(id, "b"), "mimg", cover(id, "m"),
				"brandname", brand.getAttribute("name"), "brandid", brand.getAttribute("id"), "caption", m.getAttribute("caption"), "period",
				m.getAttribute("caption"), "date", m.getAttribute("date"), "size", size(file(id, type(m) == 1 ? "zip" : "vmag")), "pv",
				String.valueOf(num(m.getAttribute("pv"), 0) + countOf("pv:" + id)), "level", m.getAttribute("level"), "articlestars",
				m.getAttribute("articlestars"), "desc", m.getAttribute("desc"), "isCoolMag", type(m) == 1 ? "1" : "0", "magazineType",
				String.valueOf(type(m)), "articleid", articleId, "articlename", articleName)).append("/>");
	}

	private void related(StringBuilder sb, Element m) {
		String id = m.getAttribute("vmagid");
		sb.append("<item").append(attrs("vmagid", id, "img", cover(id, ""), "mimg", cover(id, "m"), "bimg", cover(id, "b"), "brandname",
				brands.get(m.getAttribute("brandid")).getAttribute("name"), "caption", m.getAttribute("caption"), "level",
				String.valueOf(Math.round(Float.parseFloat(m.getAttribute("level")))), "desc", m.getAttribute("desc"))).append("/>");
	}

	/** {id, title, text} of each article folder of an issue that holds its own pages (not of cool issues), cached. */
	private List<String[]> articles(Element m) {
		String dir = m.hasAttribute("file") ? m.getAttribute("file") : m.getAttribute("vmagid");
		List<String[]> list = articles.get(dir);
		if (list != null || type(m) == 1 || m.hasAttribute("file"))
			return list != null ? list : new ArrayList<String[]>();
		articles.put(dir, list = new ArrayList<String[]>());
		String[] names = new File(dataDir, "magazines/" + dir).list();
		Arrays.sort(names = names == null ? new String[0] : names);
		for (String name : names) {
			File[] pages = new File(dataDir, "magazines/" + dir + "/" + name).listFiles();
			if (pages == null || Arrays.asList("catalog", "cover", "share").contains(name))
				continue;
			Arrays.sort(pages);
			StringBuilder text = new StringBuilder();
			String title = name;
			for (File page : pages)
				if (page.getName().endsWith(".html"))
					try {
						String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
						java.util.regex.Matcher t = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(html);
						title = text.length() == 0 && t.find() ? t.group(1) : title;
						text.append(html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ")).append(' ');
					} catch (java.io.IOException e) {
						e.printStackTrace();
					}
			list.add(new String[] { name, title, text.toString() });
		}
		return list;
	}

	private List<Element> issues(String brandId) {
		List<Element> list = new ArrayList<Element>();
		for (Element m : mags.values())
			if (m.getAttribute("brandid").equals(brandId))
				list.add(m);
		return list;
	}

	private int collected(String vmagid) {
		int n = 0;
		for (User u : byUid.values())
			for (String f : u.favs)
				n += f.startsWith(vmagid + "/") ? 1 : 0;
		return n;
	}

	private List<String[]> comments(String vmagid, String articleId) {
		String key = vmagid + "/" + (articleId == null ? "" : articleId);
		if (!comments.containsKey(key))
			comments.put(key, new ArrayList<String[]>());
		return comments.get(key);
	}

	private User user(Map<String, String> p) {
		String uid = uid(p);
		User u = byUid.get(uid);
		if (u == null) {
			byUid.put(uid, u = new User());
			u.uid = uid;
		}
		return u;
	}

	private static String uid(Map<String, String> p) {
		return empty(p.get("uid")) ? "101" : p.get("uid");
	}

	private static int type(Element m) {
		return num(m.getAttribute("type"), 0);
	}

	private int countOf(String key) {
		return counts.containsKey(key) ? counts.get(key) : 0;
	}

	private static String size(byte[] file) {
		return String.format(java.util.Locale.US, "%.1fM", Math.max(0.1, (file == null ? 0 : file.length) / 1048576.0));
	}

	private static String cover(String vmagid, String kind) {
		return kind.equals("b") ? img(600, 800, "cb" + vmagid) : kind.equals("m") ? img(150, 200, "cm" + vmagid) : img(300, 400, "c" + vmagid);
	}

	static String img(int w, int h, String name) {
		return "$HOST/img/" + w + "x" + h + "/" + name + ".png";
	}

	private static boolean older(String installed, String latest) {
		String[] a = installed == null ? new String[0] : installed.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i], -1) : 0, y = i < b.length ? num(b[i], 0) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static List<String> ids(List<Element> elements) {
		List<String> ids = new ArrayList<String>();
		for (Element e : elements)
			ids.add(e.getAttribute("id"));
		return ids;
	}

	/** Base64 text of a parameter ('+' may arrive as a space) decoded as UTF-8. */
	private static String text(String base64) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(base64 == null ? "" : base64.replace(' ', '+')), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Map<String, String> query(String s) {
		Map<String, String> p = new HashMap<String, String>();
		StubServer.parse(s, p);
		return p;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String first(Map<String, String> p, String... names) {
		for (String n : names)
			if (!empty(p.get(n)))
				return p.get(n);
		return null;
	}

	/** Attributes from name/value pairs; null values are left out. */
	static String attrs(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		return sb.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Writes a data element as it stands, without the whitespace between elements and without the attribute named skip. */
	private static StringBuilder copy(StringBuilder sb, Element e, String skip) {
		copyAttributes(sb.append('<').append(e.getTagName()), e, skip);
		StringBuilder inner = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element)
				copy(inner, (Element) n, skip);
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				inner.append(esc(n.getNodeValue().trim()));
		}
		return inner.length() == 0 ? sb.append("/>") : sb.append('>').append(inner).append("</").append(e.getTagName()).append('>');
	}

	private static void copyAttributes(StringBuilder sb, Element e, String skip) {
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++)
			if (!at.item(i).getNodeName().equals(skip))
				sb.append(attrs(at.item(i).getNodeName(), at.item(i).getNodeValue()));
	}

	private Element load(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, name)).getDocumentElement();
	}

	static Element child(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				l.add((Element) n);
		return l;
	}
}
