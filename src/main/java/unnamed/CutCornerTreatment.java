package unnamed;

public class CutCornerTreatment extends nu {
    float size;

    @Override
    public void b(jk1 path, float angle, float interpolation, float radius) {
        path.o(0, radius * interpolation, 180, 180 - angle);

        // sin(90 - angle) equals cos(angle), so the point is (r·sin A, r·cos A) with r =
        // radius·interpolation. For A = 90 this gives (r, 0).
        double x = Math.sin(Math.toRadians(angle)) * radius * interpolation;
        double y = Math.sin(Math.toRadians(90 - angle)) * radius * interpolation;
        path.m((float) x, (float) y);
    }

    public CutCornerTreatment() {
        super();
        // The no-argument constructor leaves size at -1.
        this.size = -1;
    }

    @Deprecated
    public CutCornerTreatment(float size) {
        super();
        this.size = size;
    }
}
