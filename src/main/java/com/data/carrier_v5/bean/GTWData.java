/*
 * GSM/TD/WCDMA-style cell record: the serving cell's lac, cid and signal, plus a list of neighbour
 * cells. neighbourNum is meant to accompany vNeighbours, but nothing here keeps them in step.
 */
package com.data.carrier_v5.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GTWData extends BaseData {
    public short			lac;

    public int				cid;

    public byte				rssi;

    public byte				neighbourNum;

    public ArrayList<CellInfo>			vNeighbours;

    /**
     * Serializable is declared on an inner class, so serializing it also needs the enclosing
     * GTWData.
     */
    public class CellInfo implements Serializable {
        private static final long	serialVersionUID	= -8753175587016504758L;

        public short				lac;

        public int					cid;

        public byte					rssi;

        public CellInfo() {
            lac = 0;
            cid = 0;
            rssi = 0;
        }
    }

    public GTWData() {
        lac = 0;
        cid = 0;
        rssi = 0;
        neighbourNum = 0;

        vNeighbours = new ArrayList<CellInfo>();

    }

    /**
     * Only the two lists are emptied. lac, cid, rssi and neighbourNum keep their previous values
     * until overwritten.
     */
    @Override
    public void clear() {
        vNeighbours.clear();
        mNewCellList.clear();
    }

    /**
     * Prints only the inherited cell list in the same "#"-separated form as CDMAData. The serving
     * and neighbour fields are omitted.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int size = mNewCellList.size();

        sb.append("GTWData");
        sb.append(" ");

        for (int i = 0; i < size; i++) {
            sb.append(mNewCellList.get(i).toString());
            sb.append("#");
        }

        String tmp = sb.toString();

        sb.delete(0, sb.length());

        return tmp;
    }
}
