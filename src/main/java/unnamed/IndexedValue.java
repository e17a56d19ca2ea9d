/*
 * Base for codec values that carry a public index and report one through getIndex.
 */
package unnamed;

public abstract class IndexedValue implements RpcCodec {
    public int index;

    public abstract int getIndex();
}
