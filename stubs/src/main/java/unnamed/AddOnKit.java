// Stands in for the crash-report kit's add-on kit: it reports nothing.
package unnamed;

public class AddOnKit {
}
