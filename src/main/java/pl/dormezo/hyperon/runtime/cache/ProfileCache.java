/*
 * Shares the lazily loaded profile-date map; clear() forces the next read to reload.
 */
package pl.dormezo.hyperon.runtime.cache;

import java.util.Date;
import java.util.Map;

public class ProfileCache {

    volatile Map<String, Date> dates;

    public void clear() {
        dates = null;
    }
}
