// Stand-in for the rating library's review listener, as MainTab implements it.
package rating;

public interface ReviewListener {

    /**
     * The user chose "Later".
     */
    void onRateLater();
}
