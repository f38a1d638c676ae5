/*
 * Groups field descriptions as named members. The two check-in baggage entries use the baggage
 * type with a resource list, and the other eight use the standard format of type, example,
 * mandatory and label.
 */
package indonesia.flight.gson;

public class gSonGetFlightDateRequired {

    public gSonGetFlightDateRequiredStandarFormat ida1;

    /**
     * dcheckinbaggagea11 and rcheckinbaggagea11 share one type, and their names as they stand
     * differ only in the first letter.
     */
    public gSonGetFlightDateRequiredBaggage dcheckinbaggagea11;

    public gSonGetFlightDateRequiredBaggage rcheckinbaggagea11;

    public gSonGetFlightDateRequiredStandarFormat firstnamea1;

    public gSonGetFlightDateRequiredStandarFormat lastnamea1;

    public gSonGetFlightDateRequiredStandarFormat birthdatea1;

    public gSonGetFlightDateRequiredStandarFormat frequentflyera1;

    public gSonGetFlightDateRequiredStandarFormat passportnationalitya1;

    public gSonGetFlightDateRequiredStandarFormat passportnoa1;

    public gSonGetFlightDateRequiredStandarFormat passportissueddatea1;
}
