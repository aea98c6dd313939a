// Stand-in for the rating library's rating listener, as MainTab implements it.
package rating;

public interface RatingListener {

    /**
     * The user chose this many stars (1 to 5).
     */
    void onRatingSelected(int rating);

    /**
     * The dialog was cancelled without a rating; which is 0, as no button closed it.
     */
    void onRatingDismissed(int which);
}
