/*
 * Compares two CrimeViewModel lists for DiffUtil. Two items are the same when their getId values
 * compare equal with ==, and a matched pair is unchanged when equals holds. getChangePayload
 * defers to DiffUtil's default, which gives null, so changes carry no payload. The lists are held
 * as given and must not change while the diff runs.
 */
package com.miritec.safety.safety_pillar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.miritec.safety.items.CrimeViewModel;

import java.util.List;

public class SafetyPillarDiffCallback extends DiffUtil.Callback{

    private final List<CrimeViewModel> oldList;
    private final List<CrimeViewModel> newList;

    public SafetyPillarDiffCallback(List<CrimeViewModel> oldList, List<CrimeViewModel> newList){
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return (oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
