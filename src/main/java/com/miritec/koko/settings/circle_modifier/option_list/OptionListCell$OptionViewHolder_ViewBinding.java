/*
 * Binds an OptionListCell.OptionViewHolder to its layout: the constructor looks up the required
 * BasicCell by the circle option cell id and stores it in the holder, and unbind clears it.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R2;
import com.miritec.kokocore.basic_cell.BasicCell;

public class OptionListCell$OptionViewHolder_ViewBinding implements Unbinder {
    private OptionListCell.OptionViewHolder target;

    public OptionListCell$OptionViewHolder_ViewBinding(OptionListCell.OptionViewHolder target, View source) {
        this.target = target;
        target.circleOptionCell = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.circle_option_cell_view, "field 'circleOptionCell'", BasicCell.class);
    }

    @Override
    public void unbind() {
        OptionListCell.OptionViewHolder target = this.target;
        // Unbinding twice throws, because the first call already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleOptionCell = null;
    }
}
