package com.dranora.ortho.joint.elbow.total;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/** abstract template DB for an elbow total
 *
 */
public abstract class ElbowTotTemplateDB extends MfrTemplateDB {

    public ElbowTotTemplateDB(Product prod, MfrTemplateLib library) {
        super(prod, library);
    }

    /** default constructor for unserialization */
    public ElbowTotTemplateDB() {
        super();
    }


    /** get the base type of a specific component sub-group
     * @param typeID the universal ID of the sub-group
     * @return the component type ID that holds the sub-group, or -1 if the type ID is not a component sub-group
     */
    @Override
    public int getComponentType(int typeID) throws IllegalArgumentException {

        int r;

        // Humerus maps to 300, ulnar to 301, radial head (2630s) to 302 and radial body (2620s) to
        // 303. The two radial groups are reversed against their ID order. Unknown IDs return -1
        // instead of throwing.
        switch (typeID) {

            // humeral
            case 2600:
            case 2601:
            case 2602:
            case 2603:
            case 2604:
                r = 300;
                break;

            // ulnar
            case 2610:
            case 2611:
            case 2612:
            case 2613:
            case 2614:
                r = 301;
                break;

            // radial body
            case 2620:
            case 2621:
            case 2622:
            case 2623:
            case 2624:
                r = 303;
                break;

            // radial head
            case 2630:
            case 2631:
            case 2632:
            case 2633:
            case 2634:
                r = 302;
                break;

            default: {
                r = -1;
                break;
            }
        }

        return r;
    }

    /** get the name of a specific component sub-group
     * @param typeID the universal ID of the sub-group
     * @return the name of the component that holds the sub-group
     */
    @Override
    public String getComponentName(int typeID) throws IllegalArgumentException {

        String r;

        // The ID groups match getComponentType, so both methods must be kept in step. Unknown IDs
        // give "UnknownComponent" instead of an exception.
        switch (typeID) {

            case 2600:
            case 2601:
            case 2602:
            case 2603:
            case 2604:
                r = "ElbowHumeral";
                break;

            case 2610:
            case 2611:
            case 2612:
            case 2613:
            case 2614:
                r = "ElbowUlnar";
                break;

            case 2620:
            case 2621:
            case 2622:
            case 2623:
            case 2624:
                r = "ElbowRadialBody";
                break;

            case 2630:
            case 2631:
            case 2632:
            case 2633:
            case 2634:
                r = "ElbowRadialHead";
                break;

            default: {
                r = "UnknownComponent";
                break;
            }
        }

        return r;
    }
}
