// The reference numbers that the Robolectric shadows of the garsatia proxies hand out for the Go
// objects that the library would allocate.
package stubshadows;

import java.util.concurrent.atomic.AtomicInteger;

final class Refnums {
    private static final AtomicInteger LAST = new AtomicInteger();

    private Refnums() {
    }

    static int next() {
        // No Go object stands behind these numbers.
        return LAST.incrementAndGet();
    }
}
