/*
 * Mutable point or vector in the plane. translate and norm change it in place, VC_Min returns a
 * new difference vector, and VC_SK_Mult and square give dot products.
 */
package mrcp.tools;

/**
 * Punkt bzw. Vektor in der Ebene.
 */
public class Point2D {
    float x, y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public Point2D VC_Min(Point2D p) {
        return new Point2D(x - p.x, y - p.y);
    }

    /**
     * A zero vector divides 0 by 0, so its coordinates become NaN.
     */
    public void norm() {
        float l = (float) Math.sqrt(square());
        x /= l;
        y /= l;
    }

    public float VC_SK_Mult(Point2D p) {
        return x * p.x + y * p.y;
    }

    public float square() {
        return VC_SK_Mult(this);
    }
}
