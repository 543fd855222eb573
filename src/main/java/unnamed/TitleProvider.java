package unnamed;

/**
 * Provides a title.
 */
public interface TitleProvider {

    /**
     * @return The title.
     */
    CharSequence getTitle();
}
