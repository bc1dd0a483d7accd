// Stand-in state, read by tests: what the stand-in servers hold now (a copy).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

public final class State {

    private State() {
    }

    /** A record of a table (trades, inventory, mmr_configs, history_runs, watched_dealers, ...), or null. */
    public static JsonNode of(String table, String key) {
        synchronized (Api.class) {
            JsonNode n = Api.table(table).get(key);
            return n == null ? null : n.deepCopy();
        }
    }
}
