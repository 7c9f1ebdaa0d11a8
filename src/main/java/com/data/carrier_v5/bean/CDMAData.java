/*
 * CDMA cell record holding a position, sid/nid/bsid identifiers and a signal byte. All fields and
 * the inherited cell list are reset to zero or empty by clear().
 */
package com.data.carrier_v5.bean;

public class CDMAData extends BaseData {
    public int		lon;

    public int		lat;

    public short	sid;

    public short	nid;

    public int		bsid;

    public byte		rssi;

    public CDMAData() {
        lon = 0;
        lat = 0;
        sid = 0;
        nid = 0;
        bsid = 0;
        rssi = 0;
    }

    @Override
    public void clear() {
        lon = 0;
        lat = 0;
        sid = 0;
        nid = 0;
        bsid = 0;
        rssi = 0;
        mNewCellList.clear();
    }

    /**
     * Only the inherited cell list is printed, each entry followed by "#". For example, two cells
     * give "CDMAData <cell1>#<cell2>#"; lon, lat, sid and the other scalar fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int size = mNewCellList.size();

        sb.append("CDMAData");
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
