// Stand-in for the game's server (the real one can't be had): the plain HTTP part (choose-server, picture upload,
// pictures, and the push service that invites offline friends).
package standin.server;

import io.socket.engineio.server.EngineIoServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;

final class Http {
    private Http() {
    }

    interface Service {
        void serve(HttpServletRequest req, HttpServletResponse resp) throws Exception;
    }

    static void addServlets(GameServer s, ServletContextHandler ctx, EngineIoServer engineIo) {
        add(ctx, "/socket.io/*", (req, resp) -> engineIo.handleRequest(new HttpServletRequestWrapper(req) {
            @Override
            public boolean isAsyncSupported() {
                return false;
            }
        }, resp));
        add(ctx, "/chooseServer/*", (req, resp) -> json(resp, new JSONObject().put("status_code", 1)
                .put("fc", s.fbChips).put("rvchips", s.rvChips)
                .put("info", new JSONObject().put("proto", "http").put("host", s.host)
                        .put("port", String.valueOf(s.port())).put("m_mode", s.call(s.lobby::inMaintenance)))));
        add(ctx, "/upp", (req, resp) -> upload(s, req, resp)).getRegistration()
                .setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir"), 8 << 20, 16 << 20, 8 << 20));
        add(ctx, "/uploads/*", (req, resp) -> {
            byte[] b = s.uploads.get(req.getPathInfo());
            if (b == null) resp.sendError(404);
            else image(resp, b);
        });
        add(ctx, "/pp/*", (req, resp) -> image(resp, solidPng(0xff000000 | String.valueOf(req.getPathInfo()).hashCode() * 0x9E3779B1)));
        add(ctx, "/push", (req, resp) -> {
            String body = new String(read(req.getInputStream()), StandardCharsets.UTF_8).trim();
            s.pushes.add(body.startsWith("{") ? new JSONObject(body) : new JSONObject().put("body", body));
            json(resp, new JSONObject().put("status_code", 1));
        });
    }

    private static ServletHolder add(ServletContextHandler ctx, String path, Service service) {
        ServletHolder h = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    service.serve(req, resp);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        ctx.addServlet(h, path);
        return h;
    }

    /** Multipart form: user_id and the picture file pp (as Activity_Profile sends them). */
    private static void upload(GameServer s, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Part idPart = req.getPart("user_id"), file = req.getPart("pp");
        String userId = idPart == null ? "" : new String(read(idPart.getInputStream()), StandardCharsets.UTF_8).trim();
        String path = file == null ? null : s.call(() -> {
            User u = s.store.byId(userId);
            if (u == null) return null;
            String p = "/uploads/" + u.id + "-" + System.currentTimeMillis() + ".jpg";
            u.pp = p;
            return p;
        });
        if (path == null) {
            json(resp, new JSONObject().put("status_code", 0).put("message", "Upload failed"));
            return;
        }
        s.uploads.put(path.substring("/uploads".length()), read(file.getInputStream()));
        json(resp, new JSONObject().put("status_code", 1).put("img_path", path));
    }

    private static void json(HttpServletResponse resp, JSONObject o) throws IOException {
        resp.setContentType("application/json");
        resp.getOutputStream().write(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpServletResponse resp, byte[] b) throws IOException {
        resp.setContentType(b.length > 1 && b[1] == 'P' ? "image/png" : "image/jpeg");
        resp.getOutputStream().write(b);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour (argb's RGB). */
    static byte[] solidPng(int argb) throws IOException {
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(argb >> 16);
                    z.write(argb >> 8);
                    z.write(argb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
