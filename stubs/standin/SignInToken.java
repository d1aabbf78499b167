/*
 * Part of the sign-in stand-ins (Facebook SDK, Google Sign-In) and of the REST stand-in that checks
 * their tokens: the one form of a token they hand out, which carries the account it was given for:
 *
 *     signin-standin:<service>?<field>=<value>&...      (fields and values URL-encoded, UTF-8)
 *
 * Facebook (service "facebook"): id, name and email of the account, and its friends: "friends"
 * (those who play the game) and "invitable" (those who do not play it yet), each a form of its own,
 * friend id = name. Google (service "google"): email. No secret is in it; it only stands for a
 * token that the real service would check.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import standin.rest.RestStandIn;

public final class SignInToken {

    private static final String PREFIX = "signin-standin:";

    private SignInToken() {
    }

    /** The token of this service for the account; fields given as name, value, name, value... */
    public static String make(String service, String... fields) {
        return PREFIX + service + "?" + form(fields);
    }

    /** name=value&... (URL-encoded) of the fields given as name, value, name, value... */
    public static String form(String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (i > 0) {
                form.append('&');
            }
            form.append(encode(fields[i])).append('=').append(encode(fields[i + 1] == null ? "" : fields[i + 1]));
        }
        return form.toString();
    }

    /** The friends (id to name, in order) that the account's field names; empty when none. */
    public static Map<String, String> friends(Map<String, String> account, String field) {
        return RestStandIn.parseForm(account.get(field));
    }

    /** The account's fields when the token is of this form and service, else null. */
    public static Map<String, String> read(String service, String token) {
        String head = PREFIX + service + "?";
        if (token == null || !token.startsWith(head)) {
            return null;
        }
        return RestStandIn.parseForm(token.substring(head.length()));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
