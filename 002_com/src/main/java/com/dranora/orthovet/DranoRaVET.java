package com.dranora.orthovet;

import com.dranora.ortho.DranoRa;

/**
 * DranoRaVET application of DranoRa platform
 */
public class DranoRaVET
{

    /**
     * Delegates all startup to the shared platform, passing the arguments through unchanged.
     */
    public static void main(String args[])
    {

        DranoRa.main(args);

    }

}
