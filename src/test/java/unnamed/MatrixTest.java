/*
 * Checks the operand order of Matrix4's product and that Pose.copy returns the inverse pose.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MatrixTest
{
    @Test
    public void productAppliesTheRightOperandFirst()
    {
        Matrix4 scale = new Matrix4();
        scale.setElement(0, 0, 2);
        Matrix4 shift = new Matrix4();
        shift.setElement(0, 3, 5);
        // scale * shift moves x by 5, then doubles it: x' = 2x + 10
        assertEquals(10, scale.multiply(shift).getValues()[12], 0);
        assertEquals(5, shift.multiply(scale).getValues()[12], 0);
        assertEquals(2, scale.multiply(shift).getValues()[0], 0);
    }

    @Test
    public void poseCopyIsTheInversePose()
    {
        Pose pose = new Pose();
        // [[2, 1, 0], [0, 1, 0], [0, 0, 4]], whose inverse is [[0.5, -0.5, 0], [0, 1, 0], [0, 0, 0.25]]
        pose.getMatrix().setAt(0, 0, 2);
        pose.getMatrix().setAt(0, 1, 1);
        pose.getMatrix().setAt(2, 2, 4);
        pose.setTranslation(new Vec3(2, 2, 4));
        // The inverse's translation is minus the inverse matrix times (2, 2, 4): the inverse gives
        // (0, 2, 1), negated to (0, -2, -1).
        Pose inverse = pose.copy();
        Vec3 t = inverse.getTranslation();
        assertArrayEquals(new float[] { 0, -2, -1 }, new float[] { t.getX(), t.getY(), t.getZ() }, 1e-6f);
        // (3, 2, 8) is the original matrix applied to (0.5, 2, 2), so the inverse must map it back
        // there.
        Vec3 back = inverse.getMatrix().transform(new Vec3(3, 2, 8));
        assertArrayEquals(new float[] { 0.5f, 2, 2 }, new float[] { back.getX(), back.getY(), back.getZ() }, 1e-6f);
    }
}
