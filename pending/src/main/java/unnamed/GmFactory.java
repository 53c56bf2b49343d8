/*
 * Builds a new gm3 on every e() call. It takes values straight from the first and fourth
 * providers, but passes the second and third providers themselves through kn3.b instead of calling
 * them.
 */
package unnamed;

public final class GmFactory implements nn3 {
    public final nn3<pl3> firstProvider;
    public final nn3<lq3> secondProvider;
    public final nn3<hl3> thirdProvider;
    public final nn3<nm3> fourthProvider;

    public GmFactory(nn3<pl3> firstProvider, nn3<lq3> secondProvider, nn3<hl3> thirdProvider, nn3<nm3> fourthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    @Override
    public final Object e() {
        return new gm3(this.firstProvider.e(), kn3.b(this.secondProvider), kn3.b(this.thirdProvider), this.fourthProvider.e());
    }
}
