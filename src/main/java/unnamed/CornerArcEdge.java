package unnamed;

public class CornerArcEdge extends nu {
    float angle;

    @Override
    public void b(jk1 path, float length, float radians, float progress) {
        path.o(0, progress * radians, 180, 180 - length);

        // sin(90 - length) equals cos(length), so the point is (r·sin L, r·cos L) with r =
        // progress·radians. For L = 90 this gives (r, 0).
        double x = Math.sin(Math.toRadians(length)) * progress * radians;
        double y = Math.sin(Math.toRadians(90 - length)) * progress * radians;
        path.m((float) x, (float) y);
    }

    public CornerArcEdge() {
        super();
        // The no-argument constructor leaves angle at -1.
        this.angle = -1;
    }

    @Deprecated
    public CornerArcEdge(float angle) {
        super();
        this.angle = angle;
    }
}
