// Stand-in for the vendor's web services (stub server): builds the show databases it serves from the
// SQL files in data/ (schema, sample show rows, numbered delta rows, polling rows), as zipped SQLite files.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ShowDb {
    /** The show key the sample rows are written with; other shows get the same rows under their own key. */
    static final String SAMPLE_SHOW = "E1A0C0DE-2026-4E00-9A00-000000000001";

    private final File dataDir;
    private final Map<String, byte[]> cache = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();

    ShowDb(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Number of delta files ("show_delta_N.sql", N = 1, 2, …). */
    int deltaCount() {
        int n = 0;
        while (new File(dataDir, "show_delta_" + (n + 1) + ".sql").isFile()) {
            n++;
        }
        return n;
    }

    /** dbNumber -1: the full show database; N ≥ 1: delta N; null when there is no such file. */
    synchronized byte[] zipped(String showKey, int dbNumber) throws IOException, SQLException {
        String rows;
        String entry;
        if (dbNumber < 0) {
            rows = "show_data.sql";
            entry = "eshowMainDBiOS7.sqlite";
        } else {
            rows = "show_delta_" + dbNumber + ".sql";
            entry = "showSyncDb.sqlite";
        }
        return cached(showKey + "|" + rows, showKey, rows, entry);
    }

    /** Runs a query on the show's full database (with the delta rows merged), each row as strings. */
    synchronized List<String[]> query(String showKey, String sql, String... args) throws IOException, SQLException {
        File file = files.get(showKey);
        if (file == null) {
            file = File.createTempFile("stubquery", ".sqlite");
            file.deleteOnExit();
            StringBuilder rows = new StringBuilder(read("show_data.sql"));
            for (int n = 1; n <= deltaCount(); n++) {
                rows.append('\n').append(read("show_delta_" + n + ".sql").replace("INSERT INTO", "INSERT OR REPLACE INTO"));
            }
            Files.write(file.toPath(), build(showKey, read("show_schema.sql"), rows.toString()));
            files.put(showKey, file);
        }
        List<String[]> out = new ArrayList<>();
        try (Connection c = connect(file);
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setString(i + 1, args[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    out.add(row);
                }
            }
        }
        return out;
    }

    synchronized byte[] pollingFile(String showKey) throws IOException, SQLException {
        return cached(showKey + "|polling", showKey, "polling_data.sql", "pollingDb.sqlite");
    }

    private byte[] cached(String cacheKey, String showKey, String rows, String entry) throws IOException, SQLException {
        File rowFile = new File(dataDir, rows);
        if (!rowFile.isFile()) {
            return null;
        }
        byte[] zip = cache.get(cacheKey);
        if (zip == null) {
            zip = zip(entry, build(showKey, read("show_schema.sql"), read(rows)));
            cache.put(cacheKey, zip);
        }
        return zip;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
    }

    private static byte[] build(String showKey, String schema, String rows) throws IOException, SQLException {
        File file = File.createTempFile("stubshow", ".sqlite");
        file.delete();
        try {
            try (Connection c = connect(file);
                 Statement st = c.createStatement()) {
                c.setAutoCommit(false);
                for (String sql : statements(schema)) {
                    st.executeUpdate(sql);
                }
                for (String sql : statements(rows.replace(SAMPLE_SHOW, showKey))) {
                    st.executeUpdate(sql);
                }
                c.commit();
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /** Opens the file with the SQLite driver directly (DriverManager does not see it from every class loader). */
    private static Connection connect(File file) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new java.util.Properties());
    }

    /** Splits an SQL script on the semicolons outside quotes, dropping "--" comment lines. */
    static List<String> statements(String script) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (String line : script.split("\n")) {
            if (!quoted && line.trim().startsWith("--")) {
                continue;
            }
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (ch == '\'') {
                    quoted = !quoted;
                }
                if (ch == ';' && !quoted) {
                    if (cur.toString().trim().length() > 0) {
                        out.add(cur.toString().trim());
                    }
                    cur.setLength(0);
                } else {
                    cur.append(ch);
                }
            }
            cur.append('\n');
        }
        if (cur.toString().trim().length() > 0) {
            out.add(cur.toString().trim());
        }
        return out;
    }

    static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
