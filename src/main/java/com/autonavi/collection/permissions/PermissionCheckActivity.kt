package com.autonavi.collection.permissions
