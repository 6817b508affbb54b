/*
 * Lazily created singleton with no state or operations beyond its get() accessor.
 */
package jallevel.android.premiersoft.net.jallevel.repository;

public class SearchRepository {
    private static SearchRepository instance;

    public static SearchRepository get() {
        if (instance == null) {
            instance = new SearchRepository();
        }
        return instance;
    }
}
