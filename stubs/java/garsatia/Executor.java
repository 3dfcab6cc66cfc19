// Stand-in for the garsatia Go library's Executor, bound through gomobile: runs a payment or a
// named script on one card reader. The library is not available here, so its native methods have
// no implementation.
package garsatia;

import go.Seq;

public final class Executor implements Seq.Proxy {
    static {
        Garsatia.touch();
    }

    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    Executor(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Returns 1 when a running script was asked to stop.
     */
    public final native long cancel();

    public final native ExecutionResult startPayment(PaymentData paymentData);

    public final native ExecutionResult startScript(String scriptName, String parameters, long timeout);
}
