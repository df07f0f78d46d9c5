// Stand-in for the phone vendor's OAID service (open anonymous device identifier): it issues a random anonymous id once per install and keeps it.
package oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OaidProvider {
    /** The anonymous id of this install, made on the first ask. */
    public static String getOaid(Context context) {
        SharedPreferences store = context.getSharedPreferences("oaid_provider", Context.MODE_PRIVATE);
        String oaid = store.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            store.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
