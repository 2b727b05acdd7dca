// Stand-in for Minecraft's ItemRecord: a music disc holding its SoundEvent privately.
package net.minecraft.item;

import net.minecraft.util.SoundEvent;

public class ItemRecord extends Item {
    private final SoundEvent field_185076_b;
    public final String field_185077_c;

    protected ItemRecord(String recordName, SoundEvent soundIn) {
        field_185077_c = "item.record." + recordName + ".desc";
        field_185076_b = soundIn;
        func_77655_b("record");
        func_77625_d(1);
    }
}
