/*
 * Orders magazines by numeric magazine id, highest first; a non-numeric id throws
 * NumberFormatException.
 */
package com.taltevel.frame.util;

import com.gardato.msme.data.mo.MoMagazine;

import java.util.Comparator;

public class MoMagComparator implements Comparator< MoMagazine >
{
    @Override
    public int compare( MoMagazine mag1, MoMagazine mag2 )
    {
        return Integer.compare(Integer.parseInt(mag2.getMagazineId()), Integer.parseInt(mag1.getMagazineId()));
    }
}
