/**
 * Mutable holder of five public int fields with no behaviour.
 */
final class Quintet {

    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;

    public Quintet() {
    }
}
