/*
 * Pairs a native elliptic-curve point with its group through Conscrypt's NativeCrypto, and
 * converts to and from java.security.spec.ECPoint. Two instances are equal when their groups
 * compare equal natively and then their points compare equal within this instance's group.
 * hashCode uses the affine coordinates, so equal points hash alike.
 */
package unnamed;

import java.math.BigInteger;
import java.security.spec.ECPoint;

import org.conscrypt.NativeCrypto;
import org.conscrypt.NativeRef;
import org.conscrypt.OpenSSLECGroupContext;

public final class EcPoint
{
    public final NativeRef.EC_POINT point;
    private final OpenSSLECGroupContext group;

    public EcPoint( OpenSSLECGroupContext context, NativeRef.EC_POINT nativePoint )
    {
        group = context;
        point = nativePoint;
    }
    @Override
    public final boolean equals( Object other )
    {
        if( !(other instanceof EcPoint) )
        {
            return false;
        }
        EcPoint that = (EcPoint) other;
        // Groups are compared first, so points from different curves are never compared as points.
        if( !NativeCrypto.EC_GROUP_cmp( group.getNativeRef(), that.group.getNativeRef() ) )
        {
            return false;
        }
        return NativeCrypto.EC_POINT_cmp( group.getNativeRef(), point, that.point );
    }
    @Override
    public final int hashCode()
    {
        // If reading the coordinates throws a RuntimeException, the hash falls back to 0.
        try
        {
            return toEcPoint().hashCode();
        }
        catch( RuntimeException e )
        {
            return 0;
        }
    }
    public final ECPoint toEcPoint()
    {
        // The native call returns the x and y coordinates as byte arrays at indexes 0 and 1, which
        // become BigIntegers.
        byte[][] coordinates = NativeCrypto.EC_POINT_get_affine_coordinates( group.getNativeRef(), point );
        BigInteger x = new BigInteger( coordinates[ 0 ] );
        BigInteger y = new BigInteger( coordinates[ 1 ] );
        return new ECPoint( x, y );
    }
    public static EcPoint fromEcPoint( OpenSSLECGroupContext context, ECPoint ecPoint )
    {
        // Allocates a fresh native point in the context's group. The result carries that context,
        // so later comparisons and conversions use the same group.
        EcPoint result = new EcPoint( context, new NativeRef.EC_POINT( NativeCrypto.EC_POINT_new( context.getNativeRef() ) ) );
        // BigInteger.toByteArray gives big-endian two's-complement bytes, which may include a
        // leading zero sign byte.
        NativeCrypto.EC_POINT_set_affine_coordinates( context.getNativeRef(), result.point, ecPoint.getAffineX().toByteArray(), ecPoint.getAffineY().toByteArray() );
        return result;
    }
}
