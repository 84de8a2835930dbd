package com.dranora.image.featurefinder;
