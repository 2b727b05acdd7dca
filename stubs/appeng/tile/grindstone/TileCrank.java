// Stand-in for Applied Energistics 2's crank tile: `rotation` counts the turns still running and
// runs down by one a tick; getUp is the face the crank sits on.
package appeng.tile.grindstone;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ITickable;

public class TileCrank extends TileEntity implements ITickable {
    private int rotation;
    private EnumFacing up = EnumFacing.UP;

    public EnumFacing getUp() {
        return up;
    }

    /** A player's turn, as the crank's own right-click gives it. */
    public void turn(int ticks) {
        rotation = Math.max(rotation, ticks);
    }

    @Override
    public void func_73660_a() {
        if (rotation > 0) {
            rotation--;
        }
    }
}
