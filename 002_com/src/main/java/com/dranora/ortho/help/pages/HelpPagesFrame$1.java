package com.dranora.ortho.help.pages;
