package app.quotes.callback;

/**
 * Receives the clicks that NetworkHelper.handleClick hands on: the position and what was clicked.
 */
public interface QuoteClickCallback {
    void onClick(int position, String from);
}
