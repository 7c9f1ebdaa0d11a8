/*
 * Holder whose single list field receives parsed Sug items.
 */
package com.sh.busstationcollection.dto;

import com.sh.busstationcollection.bean.Sug;

import java.util.List;

public class SugListDto {
    public List<Sug> list;
}
