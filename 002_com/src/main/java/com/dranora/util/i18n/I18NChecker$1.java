package com.dranora.util.i18n;
