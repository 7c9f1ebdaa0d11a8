package com.sh.collection.busline.dto;

import java.io.Serializable;

/**
 * 待重新加载的照片 of a line (Busline.imageListDto; AcheUtils clears the list before the line is
 * cached).
 */
public class ReLoadImageDto implements Serializable {
}
