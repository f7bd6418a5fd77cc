package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of the app's API paths. Each area of the API is one {@link Area} class in its own
 * file that adds its paths here; {@link Registry} lists the areas. Patterns name the path without
 * the host, with {name} for a segment that the handler reads by Call.param(name).
 */
public class Routes {

    /** One API path's handler. */
    public interface Route {
        /** Answers the call: a JSON body sent with 200, or null for 204 No Content. */
        JsonElement handle(Call call) throws Exception;
    }

    /** One area of the API: registers its paths. */
    public interface Area {
        void register(Routes routes);
    }

    private final List<String> methods = new ArrayList<String>();
    private final List<String[]> patterns = new ArrayList<String[]>();
    private final List<Route> routes = new ArrayList<Route>();

    /** Adds a path, e.g. add("POST", "/_ah/api/prebooking/v1/reject/{key}", route). */
    public void add(String method, String pattern, Route route) {
        methods.add(method);
        patterns.add(Tree.keys(pattern));
        routes.add(route);
    }

    /** The route for the call, with its parameters put on the call; null when none matches. */
    Route match(Call call) {
        String[] path = Tree.keys(call.path());
        for (int i = 0; i < routes.size(); i++) {
            String[] pattern = patterns.get(i);
            if (!methods.get(i).equals(call.method()) || pattern.length != path.length) {
                continue;
            }
            boolean matches = true;
            for (int k = 0; k < pattern.length && matches; k++) {
                matches = pattern[k].startsWith("{") || pattern[k].equals(path[k]);
            }
            if (matches) {
                for (int k = 0; k < pattern.length; k++) {
                    if (pattern[k].startsWith("{")) {
                        call.putParam(pattern[k].substring(1, pattern[k].length() - 1), path[k]);
                    }
                }
                return routes.get(i);
            }
        }
        return null;
    }
}
