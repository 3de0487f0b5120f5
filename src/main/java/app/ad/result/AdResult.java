package app.ad.result;

import admodel.ParsedAd;

import com.adv.ortb.video.parser.exception.AdException;

/**
 * Holds the result of an ad processing cycle: either the parsed ads or an error.
 */
public class AdResult {

    /**
     * The parsed ads. This is null if an error occurred.
     */
    private ParsedAd[] results;

    /**
     * The exception that occurred during the processing, if any.
     * This is null if the processing was successful.
     */
    private AdException error;

    /**
     * Constructs a success result with the parsed ads.
     *
     * @param results the array of parsed ads.
     */
    public AdResult(ParsedAd[] results) {
        // This constructor leaves error null, so hasError() reports false even when results is
        // null.
        this.results = results;
    }

    /**
     * Returns the array of parsed ads.
     *
     * @return the array of {@link ParsedAd}, or null if this result holds an error.
     */
    public ParsedAd[] getResults() {
        return results;
    }

    /**
     * Checks if the processing resulted in an error.
     *
     * @return true if an error occurred, false otherwise.
     */
    public boolean hasError() {
        // Only error decides the outcome. A success built with a null array still reports no
        // error.
        return error != null;
    }

    /**
     * Returns the exception if an error occurred.
     *
     * @return the {@link AdException}, or null if processing was successful.
     */
    public AdException getError() {
        return error;
    }

    /**
     * Constructs a result with an error.
     *
     * @param error the exception that occurred.
     */
    public AdResult(AdException error) {
        // This constructor leaves results null, so check hasError() before reading getResults().
        this.error = error;
    }
}
