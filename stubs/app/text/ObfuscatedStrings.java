package app.text;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's hidden string table, whose data is not to be had. It decodes nothing: an id
 * reads back as its own decimal text. Only ids whose value the calling API fixes get that value, and the
 * five server URLs point at the base URL setting {@code tips.server} (the tips server stand-in on this
 * machine).
 */
public final class ObfuscatedStrings {

    private static final Map<Long, String> FIXED = new HashMap<>();
    private static final Map<Long, String> SERVER_PATHS = new HashMap<>();

    static {
        for (long id : new long[]{-7641204793576625563L, -7641201258818540955L, -7641206279635309979L, -7641207761399027099L}) {
            FIXED.put(id, Context.CONNECTIVITY_SERVICE);
        }
        FIXED.put(-7641203548036109723L, "AES");
        FIXED.put(-7641203565215978907L, "AES/CBC/PKCS5Padding");
        FIXED.put(-7641205111404205467L, Intent.ACTION_SEND);
        FIXED.put(-7641205227368322459L, Intent.EXTRA_TEXT);
        FIXED.put(-7641205948922828187L, "text/plain");
        FIXED.put(-7641204041957348763L, Intent.ACTION_VIEW);
        for (long id : new long[]{-7641208912450262427L, -7641211407826261403L, -7641212150855603611L}) {
            FIXED.put(id, BillingClient.SkuType.SUBS);
        }
        FIXED.put(-7641210707746592155L, BillingClient.FeatureType.SUBSCRIPTIONS);
        for (long id : new long[]{-7641201314653115803L, -7641206335469884827L, -7641207817233601947L}) {
            FIXED.put(id, "#4CAF50");
        }
        for (long id : new long[]{-7641211429301097883L, -7641208448593794459L, -7641213108633310619L}) {
            FIXED.put(id, "yyyy-MM-dd");
        }
        SERVER_PATHS.put(-7641202976805459355L, "/tips/free");
        SERVER_PATHS.put(-7641207314722428315L, "/tips/old");
        SERVER_PATHS.put(-7641211158718158235L, "/tips/premium");
        SERVER_PATHS.put(-7641211910337435035L, "/purchase/verify");
        SERVER_PATHS.put(-7641212923949716891L, "/time");
    }

    private ObfuscatedStrings() {
    }

    public static String decodeString(long id) {
        String path = SERVER_PATHS.get(id);
        if (path != null) {
            return System.getProperty("tips.server", "http://localhost:8080") + path;
        }
        return FIXED.getOrDefault(id, String.valueOf(id));
    }
}
