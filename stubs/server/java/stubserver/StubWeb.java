/*
 * Stand-in server for the app's backends, used by tests and the launcher (not the real product's
 * server). This file serves the plain HTML pages of the app's web views (/web/) and one PDF.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Auth;
import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Routes;
import stubserver.StubState.Event;
import stubserver.StubState.Experience;
import stubserver.StubState.Org;
import stubserver.StubState.Owned;
import stubserver.StubState.Quest;
import stubserver.StubState.Reward;
import stubserver.StubState.Session;
import stubserver.StubState.User;

/**
 * Pages: benefits (Urls.URL_ADVANTAGES), rewards/{id} and quests/{id} (detail links and
 * LINK_TEMPLATE), experiences (experiences_link; needs the token in the Authorization header, as
 * ExperienceActivity sends it, else 403) and experiences/certificate.pdf?key=... (the download link
 * of the experiences page; the download manager sends no token, so the link carries a key).
 */
final class StubWeb {

    private final StubState state;
    /** Download keys of the certificate links, by key. */
    private final Map<String, Long> downloadKeys = new HashMap<>();

    private StubWeb(StubState state) {
        this.state = state;
    }

    static Routes routes(StubServer server) {
        StubWeb web = new StubWeb(server.state);
        return new Routes()
                .add("GET", "benefits", Auth.NONE, (c, s, id) -> web.benefits(c))
                .add("GET", "rewards/{id}", Auth.NONE, (c, s, id) -> web.reward(c, id))
                .add("GET", "quests/{id}", Auth.NONE, (c, s, id) -> web.quest(id))
                .add("GET", "experiences", Auth.NONE, (c, s, id) -> web.experiences(c))
                .add("GET", "experiences/certificate.pdf", Auth.NONE, (c, s, id) -> web.certificate(c));
    }

    /** The user of the token in the Authorization header (raw, as the web views send it, or Bearer). */
    private User viewer(Call c) {
        String token = c.header("Authorization");
        if (token == null) return null;
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7);
        Session s = state.sessions.get(token.trim());
        return s == null ? null : state.users.get(s.userId);
    }

    private Reply benefits(Call c) {
        StringBuilder body = new StringBuilder("<h1>Benefits</h1>\n<h2>Partner organisations</h2>\n<ul>\n");
        for (Org o : state.orgs.values()) {
            body.append("<li>").append(esc(o.title)).append(", ").append(esc(o.city)).append("</li>\n");
        }
        body.append("</ul>\n<h2>Rewards</h2>\n<ul>\n");
        for (Reward r : state.rewards.values()) {
            body.append("<li><a href=\"").append(state.link("rewards/" + r.id)).append("\">").append(esc(r.title))
                    .append("</a> (").append(r.pointsReq).append(" points)</li>\n");
        }
        body.append("</ul>\n");
        User u = viewer(c);
        if (u != null) body.append("<p>").append(esc(u.firstname)).append(", you have ").append(u.points).append(" points.</p>\n");
        return Reply.html(200, page("Benefits", body.toString()));
    }

    private Reply reward(Call c, long id) {
        Reward r = state.rewards.get((int) id);
        if (r == null) return Reply.html(404, page("Not found", "<p>There is no such reward.</p>"));
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(esc(r.title)).append("</h1>\n<p>").append(esc(r.description)).append("</p>\n<ul>\n")
                .append("<li>Points: ").append(r.pointsReq).append("</li>\n")
                .append("<li>In stock: ").append(r.stock).append(" of ").append(r.stockOverall).append("</li>\n")
                .append("<li>Valid: ").append(esc(r.validFrom)).append(" to ").append(esc(r.validTo)).append("</li>\n");
        if (r.ageRestriction > 0) body.append("<li>From age ").append(r.ageRestriction).append("</li>\n");
        if (r.sponsor != null) body.append("<li>Sponsor: ").append(esc(r.sponsor)).append("</li>\n");
        body.append("</ul>\n");
        User u = viewer(c);
        if (u != null) {
            Owned o = state.owned(u, r.id);
            body.append("<p id=\"status\">");
            if (o == null) {
                body.append(u.points >= r.pointsReq ? "You can get this reward." : "You need "
                        + (r.pointsReq - u.points) + " more points.");
            } else {
                body.append(o.status == 3 ? "Redeemed on " + esc(o.redeemDate) : "Received on " + esc(o.receiveDate));
                if (o.code != null) body.append(", code ").append(esc(o.code));
            }
            body.append("</p>\n");
        }
        return Reply.html(200, page(r.title, body.toString()));
    }

    private Reply quest(long id) {
        Quest q = state.quests.get((int) id);
        Event e = state.events.get((int) id);
        if (q == null && e == null) return Reply.html(404, page("Not found", "<p>There is no such quest.</p>"));
        StringBuilder body = new StringBuilder();
        if (q != null) {
            body.append("<h1>").append(esc(q.title)).append("</h1>\n<ul>\n")
                    .append("<li>Points: ").append(q.points).append("</li>\n")
                    .append("<li>Place: ").append(esc(q.place.isEmpty() ? "anywhere" : q.place)).append("</li>\n")
                    .append("<li>From ").append(esc(q.start)).append(" to ").append(esc(q.end)).append("</li>\n")
                    .append("</ul>\n<p>Scan the quest's QR code at the place to take part.</p>\n");
            return Reply.html(200, page(q.title, body.toString()));
        }
        body.append("<h1>").append(esc(e.title)).append("</h1>\n<p>").append(esc(e.place)).append(", ")
                .append(esc(e.start)).append(" to ").append(esc(e.end)).append("</p>\n<ul>\n");
        for (Integer questId : e.quests) {
            Quest sub = state.quests.get(questId);
            if (sub != null) {
                body.append("<li><a href=\"").append(state.link("quests/" + sub.id)).append("\">").append(esc(sub.title))
                        .append("</a> (").append(sub.points).append(" points)</li>\n");
            }
        }
        body.append("</ul>\n");
        return Reply.html(200, page(e.title, body.toString()));
    }

    private Reply experiences(Call c) {
        User u = viewer(c);
        if (u == null) return Reply.html(403, page("Not signed in", "<p>Please sign in again.</p>"));
        StringBuilder body = new StringBuilder("<h1>My experiences</h1>\n<ul>\n");
        for (Map.Entry<Experience, Integer> e : state.experiencePoints(u).entrySet()) {
            body.append("<li style=\"color:").append(esc(e.getKey().color)).append("\">").append(esc(e.getKey().name))
                    .append(": ").append(e.getValue()).append(" points</li>\n");
        }
        String key = StubState.randomToken(24);
        downloadKeys.put(key, u.id);
        body.append("</ul>\n<p><a href=\"").append(state.link("experiences/certificate.pdf?key=" + key))
                .append("\">Download my certificate (PDF)</a></p>\n");
        return Reply.html(200, page("My experiences", body.toString()));
    }

    private Reply certificate(Call c) {
        Long userId = downloadKeys.get(String.valueOf(c.param("key")));
        User u = userId == null ? null : state.users.get(userId);
        if (u == null) return Reply.html(403, page("Not allowed", "<p>This download link is not valid.</p>"));
        List<String> lines = new ArrayList<>();
        lines.add("Certificate of experiences");
        lines.add(u.firstname + " " + u.lastname + ", born " + u.birthday);
        for (Map.Entry<Experience, Integer> e : state.experiencePoints(u).entrySet()) {
            lines.add(e.getKey().name + ": " + e.getValue() + " points");
        }
        lines.add("Points collected in total: " + u.pointsTotal);
        lines.add("Issued " + StubState.nowText());
        return new Reply(200, "application/pdf", pdf(lines))
                .header("Content-Disposition", "attachment; filename=\"experiences-" + u.id + ".pdf\"");
    }

    /** A one-page PDF (Helvetica, one text line per entry) with a correct cross-reference table. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n50 780 Td\n24 TL\n");
        for (int i = 0; i < lines.size(); i++) {
            if (i == 1) text.append("/F1 12 Tf\n");
            text.append('(').append(pdfText(lines.get(i))).append(") Tj T*\n");
        }
        text.append("ET\n");
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) write(out, String.format("%010d 00000 n \n", offset));
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** A PDF string literal body: Latin-1 only, with \, ( and ) escaped. */
    private static String pdfText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '\\' || ch == '(' || ch == ')') sb.append('\\');
            sb.append(ch < 256 ? ch : '?');
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
