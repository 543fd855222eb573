// Stands in for the crash-report kit's core kit: it reports nothing.
package unnamed;

public class CoreKit {
}
